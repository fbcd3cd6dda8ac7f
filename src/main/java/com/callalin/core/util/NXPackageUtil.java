/*
 * Reads facts about installed packages through PackageManager: this app's version name and code,
 * its target SDK, granted permissions, and the SHA-1 digest of its signing certificate as
 * colon-separated hex or Base64. It also reports whether a package is installed, and whether one
 * fixed controller package is installed with a signing certificate whose SHA-1 matches a stored
 * Base64 value. Both digest formatters rely on getSHA1FromKeyStore, which returns an empty array
 * on any failure, so both then return an empty string.
 */
package com.callalin.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;

import com.callalin.core.toylog.ToyLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NXPackageUtil {

    public static String getAppVersion(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi.versionName;
    }

    public static int getTargetSdkVersion(Context context) {
        String packageName = context.getPackageName();

        PackageManager pm = context.getPackageManager();

        try{
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if(ai != null) {
                return ai.targetSdkVersion;
            }
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // 0 when the package lookup throws or returns no ApplicationInfo.
        return 0;
    }

    public static int getAppVersionCode(Context context){

        // Stays -1 when the package cannot be found.
        int versionCode = -1;

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    public static boolean hasPermission(Context context, String... permissions) {
        // Every permission must be granted. The first denied one returns false, and an empty
        // argument list returns true.
        for (String permission : permissions) {
            int permissionCheck = ActivityCompat.checkSelfPermission(context, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static String getHexStringSHA1FromKeyStore(Context context) {
        String hexSHA1 = "";
        byte[] sha1 = getSHA1FromKeyStore(context);

        // An empty digest means the signature lookup failed.
        if (sha1.length <= 0) {
            return hexSHA1;
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < sha1.length; i++) {
            // Masking with 0xFF makes negative bytes print as two digits, so byte -1 gives "FF".
            // Colons go only between bytes, as in "AB:CD:EF".
            stringBuilder.append(String.format("%02x", (0xFF) & sha1[i]).toUpperCase());
            if (i < sha1.length - 1) {
                stringBuilder.append(":");
            }
        }
        hexSHA1 = stringBuilder.toString();

        ToyLog.v("Get HexString SHA1 From KeyStore. SHA1 : " + hexSHA1);

        return hexSHA1;
    }

    public static String getBase64SHA1FromKeyStore(Context context) {
        String base64SHA1 = "";
        byte[] sha1 = getSHA1FromKeyStore(context);

        if (sha1.length <= 0) {
            return base64SHA1;
        }

        // NO_WRAP gives the digest's Base64 text with no trailing line break.
        base64SHA1 = Base64.encodeToString(sha1, Base64.NO_WRAP);
        return base64SHA1;
    }

    public static boolean isAppInstalled(PackageManager packageManager, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Boolean isToyControllerAppInstalled(PackageManager packageManager) {
        String toyControllerPackageName = "com.callalin.platform.mobile.toycontroller";

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(toyControllerPackageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            if (signatures == null || signatures.length == 0) {
                return false;
            }

            String base64ToyControllerSHA1 = "8bv6YOGFv0JgnF+aEwTIpKoHA3w=\n";

            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            for (Signature signature : signatures) {
                sha1.update(signature.toByteArray());
                // digest() resets the MessageDigest, so each signature is hashed on its own. Flag
                // 0 is Base64.DEFAULT, which appends a line break, so the compared value ends with
                // "\n". Any matching signature returns true.
                String signatureHash = Base64.encodeToString(sha1.digest(), 0);

                if (signatureHash.equals(base64ToyControllerSHA1)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, including the package not being installed, gives false.
            ToyLog.d("ToyControllerApp was not installed.");
            return false;
        }

        return false;
    }

    private static byte[] getSHA1FromKeyStore(Context context) {
        Signature[] signatures;
        byte[] sha1 = new byte[0];

        try
        {
            ToyLog.d("Get SHA1 From KeyStore with Package Name : " + context.getPackageName());

            signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Each pass overwrites sha1, so with several signatures only the last one's digest is
            // returned.
            for (Signature signature : signatures)
            {
                // "SHA" names SHA-1 in the standard Java providers, so the result is 20 bytes.
                MessageDigest sha = MessageDigest.getInstance("SHA");
                sha.update(signature.toByteArray());
                sha1 = sha.digest();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Every failure is only logged, and the empty array is returned.
            ToyLog.d(e.getStackTrace().toString());
        } catch (NoSuchAlgorithmException e) {
            ToyLog.d(e.getStackTrace().toString());
        } catch (Exception e) {
            ToyLog.d(e.getStackTrace().toString());
        }

        return sha1;
    }
}
