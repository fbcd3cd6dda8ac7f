/*
 * Keeps login options in the shared preference store. setOptions writes each field of an NPOptions
 * that was set, and getOptions reads the stored values back into a new NPOptions. One lazily
 * created instance serves all callers, and both methods lock on the class so a write and a read do
 * not interleave. The finalizer hook clears the instance so the next getInstance builds a new one.
 */
package kr.co.callalin.npaccount.setting;

import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.LinkedList;
import java.util.List;

public class NPOptionManager {

    private static NPOptionManager instance;

    /**
     * The outer test skips locking once the instance exists, and the inner test stops two threads
     * that both saw null from each creating one.
     */
    public static NPOptionManager getInstance() {
        if (instance == null) {
            synchronized (NPOptionManager.class) {
                if (instance == null) {
                    instance = new NPOptionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the singleton when its finalize hook runs, so the next getInstance creates a fresh
     * manager.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NPOptionManager() {

    }


    public void setOptions(NPOptions options) {
        synchronized (NPOptionManager.class) {
            // A null argument only logs, and stored values stay as they are.
            if (null == options) {
                ToyLog.d("setOptions param is null");

                return;
            }

            ToyLog.d("setOptions params:" + options);

            saveDefaultLoginTypes(options);
            saveGoogleSignInInsteadOfGcidLogin(options);
            saveUseNgsm(options);
            saveUseNexonCI(options);
        }
    }


    @NonNull
    public NPOptions getOptions() {
        synchronized (NPOptionManager.class) {
            List<Integer> loginTypeList;

            NXToyCommonPreferenceController tPref = NXToyCommonPreferenceController.getInstance();

            // Login types are stored as a JSON string of integers and parsed back into a
            // LinkedList.
            loginTypeList = (List<Integer>) NXJsonUtil.fromObject(tPref.getOptionUseMemberships(), new TypeToken<LinkedList<Integer>>() {
            }.getType());

            int googleSigninInsteadOfGCIdLogin = tPref.getGoogleSignInInsteadOfGcidLogin();
            int useNgsm = tPref.getUseNgsm();
            int useNexonCI = tPref.getUseNexonCI();

            NPOptions nopt = new NPOptions(loginTypeList);
            // Each stored int reads as true only when it equals Enabled, so any other stored value
            // reads back as false.
            nopt.setGoogleSignInInsteadOfGcidLogin((googleSigninInsteadOfGCIdLogin == NPOptions.GoogleSignInInsteadOfGcidLoginOption.Enabled) ? true : false);
            nopt.setNgsmEnabled((useNgsm == NPOptions.NgsmOption.Enabled) ? true : false);
            nopt.setUseNexonCI((useNexonCI == NPOptions.NexonCIOption.Enabled) ? true : false);

            return nopt;
        }
    }

    private void saveDefaultLoginTypes(NPOptions options) {
        final List<Integer> memberships = options.getLoginTypeList();

        // A null or empty list leaves the stored login types unchanged.
        if (null == memberships || memberships.isEmpty()) {
            ToyLog.d("memberships size is 0");

            return;
        }

        List<Integer> validList = new LinkedList<Integer>();
        boolean needSaving = false;

        // A list holding only the default login type forces a save even if that entry fails
        // validation, in which case an empty list is stored.
        if (memberships.size() == 1 && memberships.get(0) == NXToyLoginType.LoginTypeDefault.getValue()) {
            ToyLog.d("NPOption's membership should be reset");
            needSaving = true;
        }

        for (int lt : memberships) {
            if (!NXToyLoginType.isValidLoginType(lt)) {
                continue;
            }

            needSaving = true;
            validList.add(lt);
        }

        // Invalid entries are dropped, e.g. [3, 99] is saved as [3] when only 3 is valid. With no
        // valid entry and no lone default, nothing is written.
        if (!needSaving) {
            return;
        }

        ToyLog.d("valid membershipList:" + validList);

        NXToyCommonPreferenceController.getInstance().setOptionUseMemberships(NXJsonUtil.toJsonString(validList));

    }

    private void saveGoogleSignInInsteadOfGcidLogin(NPOptions options) {
        int googleSigninInsteadOfGCIdLogin = options.getGoogleSignInInsteadOfGcidLogin();

        // NotInitialized means the option was never set, so the stored value is kept, while
        // Disabled and Enabled are both written. saveUseNgsm and saveUseNexonCI follow the same
        // rule.
        if (googleSigninInsteadOfGCIdLogin == NPOptions.GoogleSignInInsteadOfGcidLoginOption.NotInitialized) {
            return;
        }

        NXToyCommonPreferenceController tPref = NXToyCommonPreferenceController.getInstance();

        tPref.setGoogleSignInInsteadOfGcidLogin(googleSigninInsteadOfGCIdLogin);
    }

    private void saveUseNgsm(NPOptions options) {
        int useNgsm = options.getNgsmEnabled();
        if (useNgsm == NPOptions.NgsmOption.NotInitialized) {
            return;
        }

        NXToyCommonPreferenceController tPref = NXToyCommonPreferenceController.getInstance();
        tPref.setUseNgsm(useNgsm);
    }

    private void saveUseNexonCI(NPOptions options) {
        int useNexonCI = options.getUseNexonCI();
        if (useNexonCI == NPOptions.NexonCIOption.NotInitialized) {
            return;
        }

        NXToyCommonPreferenceController tPref = NXToyCommonPreferenceController.getInstance();
        tPref.setUseNexonCI(useNexonCI);
    }
}
