/*
 * Wipes the stored state of the listed components and restarts them. clearAllPreferences collects
 * fixed preference-file names plus any names registered in the default preferences, then empties
 * each one through clearPreferences. disposeToyInstance uses reflection to reach a static
 * finalizer on each listed class and calls it. resetApplication runs these steps in order:
 * preferences, then disposal, then the application manager's onCreate.
 */
package kr.co.callalin.mdev.android.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.vendor.VendorHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.storage.NPAStorage;
import kr.co.callalin.mdev.work.NXPJobManager;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.promotion.NPPromotionPrefCtl;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;

public class NXPDisposalUtil {

    /**
     * These are the SharedPreferences file names that clearAllPreferences empties. A file whose
     * name is not listed here or registered keeps its contents.
     */
    public static final String NEXON_COM_PREF_NAME = "nxinfo";
    public static final String PUSH_GCM_PREF_NAME = "NPAccountGCMPref";
    public static final String APP_PREF_NAME = "toy_pref";
    public static final String AUTH_PLUGIN_PRE_NAME = "NPSNSPref";
    public static final String PUSH_PREF_NAME = "NotificationData";
    public static final String PUSH_CLASS_PREF_NAME = "RECV_CLASS_NAME";
    public static final String PROMOTION_PREF_NAME = "promotion_pref";
    public static final String STORE_PREF_NAME = "com.callalin.platform.store.internal.preferences.APP_SETTINGS";
    public static final String APPLE_SIGNIN_PREF_NAME = "nxpAppleSignInOAuthPreference";

    public static void clearAllPreferences(@NonNull Context context) {
        // The names are copied into an ArrayList because the list from Arrays.asList has a fixed
        // size, and addAll on it would throw.
        List<String> prefs = new ArrayList<>(
                Arrays.asList(
                        APP_PREF_NAME,
                        NEXON_COM_PREF_NAME,
                        AUTH_PLUGIN_PRE_NAME,
                        PUSH_PREF_NAME,
                        PUSH_CLASS_PREF_NAME,
                        PUSH_GCM_PREF_NAME,
                        PROMOTION_PREF_NAME,
                        STORE_PREF_NAME,
                        APPLE_SIGNIN_PREF_NAME
                )
        );

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Extra file names come from this string set in the default preferences, and null or empty
        // means there are none. After merging, only this key is removed; the rest of the default
        // preferences file stays intact.
        Set<String> nxpCommonPrefKeySet = pref.getStringSet("NXPCommonPrefKeySetName", null);
        if (nxpCommonPrefKeySet != null && !nxpCommonPrefKeySet.isEmpty()) {
            prefs.addAll(nxpCommonPrefKeySet);
            pref.edit().remove("NXPCommonPrefKeySetName").apply();
        }

        clearPreferences(context, prefs);
    }

    public static void clearPreferences(@NonNull Context context, @NonNull List<String> prefNameList) {
        for (String prefName : prefNameList) {
            // apply() clears the values in memory at once but writes to disk asynchronously. A
            // duplicate name is simply cleared twice.
            context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    public static boolean resetApplication() {
        NXPApplicationManager applicationManager = NXPApplicationManager.getInstance();

        // Prefers the application context and falls back to the base context. If neither exists,
        // nothing is cleared and the method returns false.
        Context context = applicationManager.getApplicationContext();
        if (context == null) {
            context = applicationManager.getBaseContext();
            if (context == null) {
                return false;
            }
        }

        //1. 모든 유저 preference 삭제
        NXPDisposalUtil.clearAllPreferences(context);

        //2. 모든 instance의 동작 종료
        boolean isFinalized = NXPDisposalUtil.disposeToyInstance();
        // Preferences are already cleared at this point, so a false return here means the data is
        // gone but onCreate has not been re-run.
        if (!isFinalized) {
            return false;
        }

        //3. Application onCreate 재시작
        Application application = applicationManager.getApplication();
        // Without an Application object the method still returns true after clearing and disposal,
        // but nothing is restarted.
        if (application != null) {
            applicationManager.onCreate(application);
        }
        return true;
    }

    public static boolean disposeToyInstance() {
        // Each class must declare a static field named "finalizer" that holds an NXPFinalizer. The
        // name is matched only by reflection, so renaming the field still compiles but makes that
        // class fail here. Classes are finalized in this list's order.
        Class<?>[] classes = new Class<?>[]{
                NPAccount.class
                , NXToySessionManager.class
                , NXToyCommonPreferenceController.class
                , NexonStore.class
                , NPAStorage.class
                , NXToyLocaleManager.class
                , NXBannerManager.class
                , NXBoardManager.class
                , NXToyPlateManager.class
                , NPOptionManager.class
                , NPPromotionPrefCtl.class
                , VendorHolder.class
                , NPActivityResultManager.class
                , NXRuntimePermissionManager.class
                , NXPJobManager.class
                , NXPProviderManager.class
        };

        boolean isSuccessClose = true;
        for (Class<?> clazz : classes) {
            try {
                Field field = clazz.getDeclaredField("finalizer");
                field.setAccessible(true);
                // get(null) reads the static value. A missing or non-static field, a value of the
                // wrong type, or a null value each throws, and the exception is caught below.
                NXPFinalizer finalizer = (NXPFinalizer) field.get(null);
                finalizer.finalize();
            } catch (Exception e) {
                ToyLog.d("failed to finalize instance of " + clazz.getName() + ". exception : " + e.toString());
                e.printStackTrace();
                // One failure makes the whole result false, but the loop continues, so later
                // classes are still finalized.
                isSuccessClose = false;
            }
        }
        return isSuccessClose;
    }
}
