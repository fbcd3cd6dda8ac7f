package kr.co.callalin.android.sns.email;

import android.app.Activity;
import android.content.Context;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPMemberAccountPlugin;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;

/**
 * {@link NPAuthPlugin} of the game's email accounts, which the game server keeps: the email
 * dialog signs in (or signs up) and answers the account's id, token and email, which the game
 * server's sign-in takes. The signed-in account is kept in the plugin preferences; signing out
 * keeps the last email, which the next dialog offers.
 */
public class NPEmail extends NPMemberAccountPlugin {

    public static final String SERVICE_NAME = "email";

    /**
     * Preference keys of this account; changing one loses the account kept under the old key.
     */
    private static final String NPSNS_PREF_EMAIL_ID = "emailId";
    private static final String NPSNS_PREF_EMAIL_TOKEN = "emailToken";
    private static final String NPSNS_PREF_EMAIL = "email";

    public NPEmail(Context context) {
        super(context, NPSNS_PREF_EMAIL_ID, NPSNS_PREF_EMAIL_TOKEN, NPSNS_PREF_EMAIL);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        // The dialog starts with the last email, which sign-out keeps.
        NPEmailLoginDialog dialog = NPEmailLoginDialog.newInstance(activity, getEmail());
        // keepAccount stores a successful sign-in before listener hears of it.
        dialog.setResultListener(keepAccount(listener));
        dialog.showDialog(activity, NPEmailLoginDialog.TAG);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
