package kr.co.callalin.npaccount;

import android.app.Activity;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.NXPFinalizer;

import java.lang.ref.WeakReference;

import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The SDK's facade that the game calls, bound to the game's running Activity.
 */
public class NPAccount {

    /** Login types, the values of NXToyLoginType. */
    public static final int LoginTypeGuest = 1;
    /**
     * These must keep NXToyLoginType's values, because changeAccount passes the login type on
     * unchanged.
     */
    public static final int LoginTypeGameCenter = 6;
    public static final int SnsTypeAmazon = 17;

    private static NPAccount instance;

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            // The next getInstance(activity) then builds a new facade and initializes the
            // providers again.
            instance = null;
        }
    };

    /**
     * A weak reference, so a destroyed activity is not held. It starts empty, so getActivity gives
     * null before the first binding.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * The facade, now bound to this activity (the one the game runs).
     */
    public static synchronized NPAccount getInstance(Activity activity) {
        if (instance == null) {
            instance = new NPAccount();
            // The sign-in providers are built once, with the game's first activity.
            if (activity != null) {
                NXPProviderManager.getInstance().initialize(activity);
            }
        }
        // A null activity keeps the last binding instead of clearing it.
        if (activity != null) {
            instance.activity = new WeakReference<>(activity);
        }
        return instance;
    }

    /**
     * The facade, or null before the game first asked for it with its activity.
     */
    public static NPAccount getInstance() {
        return instance;
    }

    /** The game's running activity, or null when it is gone. */
    public Activity getActivity() {
        return activity.get();
    }

    /** The login type of the session, NXToyLoginType.LoginTypeNotLogined's value when signed out. */
    public int getLoginType() {
        return NXToySessionManager.getInstance().getSession().getType();
    }

    /** The signed-in user's information (NXToyUserInfoResult); errorCode 0 when it came. */
    public void getUserInfo(NPListener listener) {
        NXToyAuthManager.getInstance().getUserInfo(listener);
    }

    /**
     * Signs in with the account of another login type, through its provider: an NXToyLoginResult
     * (result.loginResultType), or WITHDRAWAL_PROCESSING_BY_THE_USER (recoverUser continues),
     * USING_NPSN_USER_NEED_RESOLVE (resolveAlreadyLoginedUser continues) or another error.
     */
    public void changeAccount(Activity activity, int loginType, NPListener listener) {
        NXToyAuthManager.getInstance().changeAccount(activity, loginType, listener);
    }

    /** Signs in to the account whose withdrawal is pending, which cancels the withdrawal. */
    public void recoverUser(Activity activity, NPListener listener) {
        NXToyAuthManager.getInstance().recoverUser(activity, listener);
    }

    /**
     * Signs in to the account that is signed in on another device (that device is signed out);
     * fromSignedInAccount is false when a guest signs in.
     */
    public void resolveAlreadyLoginedUser(Activity activity, boolean fromSignedInAccount, NPListener listener) {
        NXToyAuthManager.getInstance().resolveAlreadyLoginedUser(activity, fromSignedInAccount, listener);
    }
}
