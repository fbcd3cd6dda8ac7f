/*
 * Keeps one registry of login provider plugins keyed by login-type value. initialize runs a task
 * on the UI thread that probes for each optional SDK with Class.forName and registers its plugin
 * only when the probe and constructor succeed; it then registers the remaining built-in providers
 * with no probe. Getters read the map afterward and return null for any type not registered,
 * including before initialization has run. A static finalizer logs out every connected plugin and
 * empties the map.
 */
package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.callalin.platform.auth.line.NXPLine;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.amazon.NXPAmazon;
import kr.co.callalin.android.sns.apple.NXPAppleSignIn;
import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.naver.NXPNaver;
import kr.co.callalin.android.sns.nxarena.NXPArena;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxnet.NPNexonNet;
import kr.co.callalin.android.sns.nxnj.NXPNexonJapan;

public class NXPProviderManager {

	/**
	 * Keys are NXToyLoginType values. One plugin instance may sit under several keys, and running
	 * initialization again overwrites entries with new instances.
	 */
	private Map<Integer, NPAuthPlugin> providerMap = new HashMap<Integer, NPAuthPlugin>();
	
	/**
	 * Also kept in fields for the typed getters; they stay null when their SDK probe fails.
	 */
	private NPFacebook facebookProvider;
	private NPGoogleGame googleGameProvider;

	/**
	 * Uses the application context for logout and skips the whole cleanup when it is null, leaving
	 * the map as it is.
	 */
	private static NXPFinalizer finalizer = new NXPFinalizer() {
		@Override
		public void finalize() {
			Context context = NXPApplicationManager.getInstance().getApplicationContext();
			if(context == null) {
				ToyLog.i(NXPProviderManager.class.getSimpleName() + " finalizer is skipped. context is null");
				return;
			}

			Map<Integer, NPAuthPlugin> providerMap = NXPProviderManager.getInstance().providerMap;
			Set<Integer> keys = providerMap.keySet();
			for(Integer key : keys) {
				NPAuthPlugin authPlugin = providerMap.get(key);
				// Only connected plugins are logged out; null entries and disconnected ones are
				// skipped, but the map is cleared regardless.
				if(authPlugin != null && authPlugin.isConnected()) {
					authPlugin.logout(context, null);
				}
			}
			providerMap.clear();
		}
	};

	public static NXPProviderManager getInstance() {
		return Singleton.instance;
	}
	
	/**
	 * Holder class: the instance is created on the first getInstance call, under the JVM's class
	 * initialization guarantees.
	 */
	private static class Singleton {
		private static final NXPProviderManager instance = new NXPProviderManager();
	}
	
	private class InitializationTask implements Runnable {

		private Activity activity;
		
		public InitializationTask(@NonNull Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public void run() {
			try {
				// Class.forName throws ClassNotFoundException when the SDK isn't on the classpath.
				// The catch then logs and leaves this provider out, and the following probes still
				// run.
				Class.forName("com.facebook.FacebookSdk");
				facebookProvider = new NPFacebook(this.activity);
				providerMap.put(NXToyLoginType.LoginTypeFaceBook.getValue(), facebookProvider);
			} catch(Exception e) {
				ToyLog.d("Facebook sdk not found :" + e);
			}
			
			try {
				Class.forName("com.google.android.gms.common.api.GoogleApiClient");
				googleGameProvider = new NPGoogleGame(this.activity);
				providerMap.put(NXToyLoginType.LoginTypeGameCenter.getValue(), googleGameProvider);
			} catch(Exception e) {
				ToyLog.d("GoogleApiClient not found :" + e);
			}

			// Same probe as above, but it registers a separate sign-in plugin under another login
			// type; each has its own try, so one failing doesn't stop the other.
			try {
				Class.forName("com.google.android.gms.common.api.GoogleApiClient");
				NPAuthPlugin googleProvider = new NPGoogleSignIn(this.activity);
				providerMap.put(NXToyLoginType.LoginTypeGoogle.getValue(), googleProvider);
			} catch(Exception e) {
				ToyLog.d("GoogleApiClient not found :" + e);
			}

			// The constructors of the Naver, Amazon and LINE plugins throw when the game's ids at
			// the service are missing; the plugin is then left out as well.
			try {
				Class.forName("com.nhn.android.naverlogin.OAuthLogin");
				NXPNaver naverProvider = new NXPNaver(this.activity.getApplicationContext());
				// One plugin instance is registered under two login types, so both lookups return
				// the same object.
				providerMap.put(NXToyLoginType.LoginTypeNaverChannel.getValue(), naverProvider);
				providerMap.put(NXToyLoginType.LoginTypeNaver.getValue(), naverProvider);
			} catch(Exception e) {
				ToyLog.d("Naver sdk not found :" + e);
			}

			try {
				Class.forName("com.amazon.identity.auth.device.api.authorization.AuthorizationManager");
				providerMap.put(NXToyLoginType.LoginTypeAmazon.getValue(), new NXPAmazon(this.activity.getApplicationContext()));
			} catch(Exception e) {
				ToyLog.d("Amazon sdk not found :" + e);
			}

			try {
				Class.forName("com.linecorp.linesdk.api.LineApiClient");
				providerMap.put(NXToyLoginType.LoginTypeLine.getValue(), new NXPLine(this.activity.getApplicationContext()));
			} catch(Exception e) {
				ToyLog.d("LINE sdk not found :" + e);
			}

			// allow for VKontakte
			try {
				// Loaded wholly by reflection; the class must declare a constructor taking a
				// Context, which here receives the activity itself rather than the application
				// context.
				Class<?> clazz = Class.forName("com.callalin.platform.auth.NXPVKontakte");
				Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
				NPAuthPlugin authPlugin = (NPAuthPlugin) constructor.newInstance(this.activity);
				providerMap.put(NXToyLoginType.LoginTypeVKontakte.getValue(), authPlugin);
			} catch(Exception e) {
				ToyLog.d("VKontakte sdk not found :" + e);
			}

			// Kakao: its plugin is loaded by reflection, as VKontakte's, and only with the Kakao
			// game SDK present.
			try {
				// The game SDK class is probed first, and the plugin class is loaded and built
				// with the application context only if that probe succeeds.
				Class.forName("com.teltarix.KGSession");
				Class<?> clazz = Class.forName("kr.co.callalin.android.sns.kakao.NXPKakao");
				Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
				NPAuthPlugin authPlugin = (NPAuthPlugin) constructor.newInstance(this.activity.getApplicationContext());
				providerMap.put(NXToyLoginType.LoginTypeKakao.getValue(), authPlugin);
			} catch(Exception e) {
				ToyLog.d("Kakao sdk not found :" + e);
			}

			// The providers from here on are always registered, with no probe.
			NPNexonCom nexonComProvider = new NPNexonCom(this.activity);
			providerMap.put(NXToyLoginType.LoginTypeNXCom.getValue(), nexonComProvider);

			NPEmail emailProvider = new NPEmail(this.activity);
			providerMap.put(NXToyLoginType.LoginTypeEmail.getValue(), emailProvider);

			NPNexonNet nexonNetProvider = new NPNexonNet(this.activity);
			providerMap.put(NXToyLoginType.LoginTypeNXNet.getValue(), nexonNetProvider);

			NXPArena nxArenaProvider = new NXPArena(this.activity);
			providerMap.put(NXToyLoginType.LoginTypeNXArena.getValue(), nxArenaProvider);

			NXPAppleSignIn appleSignIn = new NXPAppleSignIn(this.activity.getApplicationContext());
			providerMap.put(NXToyLoginType.LoginTypeApple.getValue(), appleSignIn);

			providerMap.put(NXToyLoginType.LoginTypeNXJapan.getValue(), new NXPNexonJapan(this.activity.getApplicationContext()));

			// Drops the activity reference once registration is done, so the task no longer holds
			// it.
			this.activity = null;
		}
		
	}

	public void initialize(@NonNull Activity activity) {
		// runOnUiThread runs the task at once when called on the UI thread and otherwise posts it,
		// so the map may still be empty right after this returns.
		activity.runOnUiThread(new InitializationTask(activity));
	}
	
	@Nullable
	public NPFacebook getFacebookProvider() {
		return this.facebookProvider;
	}
	
	/**
	 * Holds only Facebook; the list is empty when its SDK was not found.
	 */
	@NonNull
	public List<NPAuthPlugin> getAllSNSList() {
		List<NPAuthPlugin> snsPlugins = new ArrayList<NPAuthPlugin>();
		if(this.facebookProvider != null){
			snsPlugins.add(this.facebookProvider);
		}
		return snsPlugins;
	}
	
	@Nullable
	public NPGoogleGame getGoogleGameProvider() {
		return this.googleGameProvider;
	}

	@Nullable
	public NXPAmazon getAmazonProvider() {
		// The cast succeeds whenever the entry exists, since only an NXPAmazon is stored under
		// this key; null otherwise.
		return (NXPAmazon) this.providerMap.get(NXToyLoginType.LoginTypeAmazon.getValue());
	}

	/**
	 * The Kakao plugin (NXPKakao), typed by the caller: the registry loads it by reflection. Null
	 * without the Kakao game SDK, or before initialization.
	 */
	@Nullable
	@SuppressWarnings("unchecked")
	public <T extends NPAuthPlugin> T getKakaoProvider() {
		return (T) this.providerMap.get(NXToyLoginType.LoginTypeKakao.getValue());
	}

	@Nullable
	public NPAuthPlugin getProvider(int providerType) {
		// Returns null for any type whose SDK was missing, and for every type before
		// initialization.
		return this.providerMap.get(providerType);
	}

}
