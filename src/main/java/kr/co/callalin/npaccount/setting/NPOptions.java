/*
 * Holds login options as a list of login type integers plus three tri-state int flags, each
 * NotInitialized, Disabled or Enabled. Public setters take booleans and write Enabled or Disabled.
 * Package-private getters expose the raw int so NPOptionManager can skip unset flags when saving.
 */
package kr.co.callalin.npaccount.setting;

import android.support.annotation.NonNull;

import com.callalin.core.util.NXJsonUtil;

import java.util.List;

public class NPOptions {

    /**
     * An enum with no constants, used only to hold the int values -1, 0 and 1 for one flag.
     */
    public enum GoogleSignInInsteadOfGcidLoginOption {
        ;
        final public static int NotInitialized = -1;
        final public static int Disabled = 0;
        final public static int Enabled = 1;
    }

    public enum NgsmOption {
        ;
        final public static int NotInitialized = -1;
        final public static int Disabled = 0;
        final public static int Enabled = 1;
    }

    public enum NexonCIOption {
        ;
        final public static int NotInitialized = -1;
        final public static int Disabled = 0;
        final public static int Enabled = 1;
    }

    private List<Integer> defaultLoginTypeList;

    private int googleSignInInsteadOfGcidLogin;

    private int useNgsm;

    private int useNexonCI;

    public NPOptions() {
        this(null);
    }

    /**
     * All three flags start as NotInitialized, so saving this object changes only the login type
     * list.
     */
    public NPOptions(List<Integer> membershipList) {
        this.defaultLoginTypeList = membershipList;

        googleSignInInsteadOfGcidLogin = GoogleSignInInsteadOfGcidLoginOption.NotInitialized;
        useNgsm = NgsmOption.NotInitialized;
        useNexonCI = NexonCIOption.NotInitialized;
    }

    /**
     * useNexonCI is left NotInitialized, and the two int arguments are stored as given.
     */
    public NPOptions(List<Integer> membershipList, int googleSigninInsteadOfGCIdLogin, int useNgsm) {
        this.defaultLoginTypeList = membershipList;
        this.googleSignInInsteadOfGcidLogin = googleSigninInsteadOfGCIdLogin;
        this.useNgsm = useNgsm;

        useNexonCI = NexonCIOption.NotInitialized;
    }

    public void setLoginTypeList(List<Integer> loginTypeList) {
        defaultLoginTypeList = loginTypeList;
    }

    public List<Integer> getLoginTypeList() {
        return defaultLoginTypeList;
    }


    public void setGoogleSignInInsteadOfGcidLogin(boolean googleSignInInsteadOfGcidLogin) {
        this.googleSignInInsteadOfGcidLogin = (googleSignInInsteadOfGcidLogin)
                ? GoogleSignInInsteadOfGcidLoginOption.Enabled : GoogleSignInInsteadOfGcidLoginOption.Disabled;
    }

    public boolean isGoogleSignInInsteadOfGcidLogin() {
        return googleSignInInsteadOfGcidLogin == GoogleSignInInsteadOfGcidLoginOption.Enabled;
    }

    /**
     * Unlike the other two readers, this tests against Disabled, so an unset flag reads as true.
     */
    public boolean useNexonCI() {
        return this.useNexonCI != NexonCIOption.Disabled;
    }

    public void setUseNexonCI(boolean useNexonCI) {
        this.useNexonCI = (useNexonCI) ? NexonCIOption.Enabled : NexonCIOption.Disabled;
    }

    public void setNgsmEnabled(boolean enable) {
        this.useNgsm = (enable) ? NgsmOption.Enabled : NgsmOption.Disabled;
    }

    public boolean isNgsmEnabled() {
        return useNgsm == NgsmOption.Enabled;
    }


    int getNgsmEnabled() {
        return useNgsm;
    }

    int getGoogleSignInInsteadOfGcidLogin() {
        return googleSignInInsteadOfGcidLogin;
    }

    int getUseNexonCI() {
        return useNexonCI;
    }

    @NonNull
    @Override
    public String toString() {
        // Serializes this object with the JSON utility, which setOptions uses when it logs its
        // argument.
        return NXJsonUtil.toJsonString(this);
    }
}
