package kr.co.callalin.android.sns.nxarena;

import android.app.Activity;
import android.content.Context;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPMemberAccountPlugin;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaAccountDialog;

/**
 * {@link NPAuthPlugin} of the arena membership, whose accounts the game server keeps: the arena
 * dialog signs in (or creates an account) and answers the account's id, token and email, which the
 * game server's sign-in takes. The signed-in account is kept in the plugin preferences; signing
 * out keeps the last email, which the next dialog offers. The signed-in account's password is
 * changed in the same dialog (showChangePasswordDialog).
 */
public class NXPArena extends NPMemberAccountPlugin {

    public static final String SERVICE_NAME = "arena";

    private static final String NPSNS_PREF_ARENA_ID = "arenaId";
    private static final String NPSNS_PREF_ARENA_TOKEN = "arenaToken";
    private static final String NPSNS_PREF_ARENA_EMAIL = "arenaEmail";

    public NXPArena(Context context) {
        super(context, NPSNS_PREF_ARENA_ID, NPSNS_PREF_ARENA_TOKEN, NPSNS_PREF_ARENA_EMAIL);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        // The dialog opens on the last kept email. A null token opens the login screen, not the
        // password change.
        NXPArenaAccountDialog dialog = NXPArenaAccountDialog.newInstance(activity, getEmail(), null);
        // The dialog's answer reaches the caller through keepAccount.
        dialog.setResultListener(keepAccount(listener));
        dialog.showDialog(activity, NXPArenaAccountDialog.TAG);
    }

    /**
     * Changes the signed-in account's password in the arena dialog; answers 0 once it is changed,
     * USER_CANCEL when the dialog is closed, CODE_NOT_SUPPORT with no account signed in.
     */
    public void showChangePasswordDialog(Activity activity, NPAuthListener listener) {
        // With no account signed in, there is no token to send. The request is refused before any
        // dialog is shown.
        if (!isConnected()) {
            listener.onResult(CODE_NOT_SUPPORT, "not connected", null);
            return;
        }
        // Passing the kept token makes the dialog open its password-change screen instead of the
        // login.
        NXPArenaAccountDialog dialog = NXPArenaAccountDialog.newInstance(activity, getEmail(), getToken());
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NXPArenaAccountDialog.TAG);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
