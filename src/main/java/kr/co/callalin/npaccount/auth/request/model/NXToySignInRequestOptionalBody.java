package kr.co.callalin.npaccount.auth.request.model;

import android.app.Activity;

/**
 * What a sign-in sends beside the credentials: the game's package, the account's email, the
 * step it continues (null for a plain sign-in; ACTION_RECOVER or ACTION_RESOLVE), and the security
 * token of the member's OTP check, when it ran.
 */
public class NXToySignInRequestOptionalBody {

    /** Signs in to a user whose withdrawal is pending and keeps it (the withdrawal is cancelled). */
    public static final String ACTION_RECOVER = "recover";
    /** Signs in to a user signed in on another device; that device is signed out. */
    public static final String ACTION_RESOLVE = "resolve";

    public String packageName;
    public String email;
    public String action;
    /**
     * Not set by the constructor. It stays null unless the OTP check ran and its toySecurityToken
     * is copied here.
     */
    public String securityToken;

    public NXToySignInRequestOptionalBody(Activity activity, String email, String action) {
        // activity must not be null. Only its package name is kept, not the activity itself.
        this.packageName = activity.getPackageName();
        this.email = email;
        this.action = action;
    }
}
