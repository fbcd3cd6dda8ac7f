package com.igaworks.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Checks that the app is still signed as when the SDK first ran: the first check keeps a digest of
 * the signing certificates, later checks compare against it.
 */
public class IgawSignatureManager {

	private static final String PREFS = "adpopcorn_parameter";
	private static final String KEY = "app_signature";

	/**
	 * true until a check fails, and true again after resetSgn.
	 */
	private static volatile boolean lastResult = true;

	public static boolean checkSignature(Context context) {
		String digest = signatureDigest(context);
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String kept = prefs.getString(KEY, null);
		// First check: the current digest becomes the reference, so this check passes. commit, not
		// apply, writes it before the result is returned.
		if (kept == null) {
			prefs.edit().putString(KEY, digest).commit();
			kept = digest;
		}
		lastResult = kept.equals(digest);
		return lastResult;
	}

	/** The same check, made when the advertising id (the token) is known. */
	public static boolean checkSignature(Context context, String token) {
		// The token is not used; the result is the same as without it.
		return checkSignature(context);
	}

	/** Forgets the kept digest, so that the next check keeps the current one. */
	public static void resetSgn(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).commit();
		lastResult = true;
	}

	public static boolean getLastResult() {
		return lastResult;
	}

	private static String signatureDigest(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// All certificates feed one digest in the order the platform lists them, so a change
			// to any of them changes the result.
			if (info.signatures != null)
				for (Signature signature : info.signatures)
					md.update(signature.toByteArray());
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest())
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
