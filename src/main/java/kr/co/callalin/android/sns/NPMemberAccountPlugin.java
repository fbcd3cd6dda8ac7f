package kr.co.callalin.android.sns;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;

/**
 * {@link NPAuthPlugin} of accounts that the game server keeps (email, arena): a subclass's dialog
 * signs in and answers the account's id, token and email, which the game server's sign-in takes.
 * The signed-in account is kept in the plugin preferences under the subclass's keys; signing out
 * keeps the last email, which the next dialog offers. Friends are not supported.
 */
public abstract class NPMemberAccountPlugin extends NPAuthPlugin {

    private final String prefId;
    private final String prefToken;
    private final String prefEmail;

    /**
     * The keys name this account's entries in the plugin preferences; each subclass passes its own
     * so accounts do not mix.
     */
    protected NPMemberAccountPlugin(Context context, String prefId, String prefToken, String prefEmail) {
        super(context);
        this.prefId = prefId;
        this.prefToken = prefToken;
        this.prefEmail = prefEmail;
    }

    /** The signed-in (or last) account's email, "" when there was none. */
    protected String getEmail() {
        return getPref().getString(prefEmail, "");
    }

    protected String getToken() {
        return getPref().getString(prefToken, "");
    }

    /** Hands the dialog's result on to listener, keeping a signed-in account first. */
    protected NPAuthListener keepAccount(final NPAuthListener listener) {
        return new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle bundle) {
                // Stored before listener runs, so the listener already sees the new token; commit
                // writes synchronously.
                if (code == NXToyErrorCode.SUCCESS.getCode()) {
                    getEditor().putString(prefId, bundle.getString(KEY_ID))
                            .putString(prefToken, bundle.getString(KEY_ACCESSTOKEN))
                            .putString(prefEmail, bundle.getString(KEY_EMAIL)).commit();
                }
                if (listener != null) listener.onResult(code, message, bundle);
            }
        };
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // Only the id and token go; the email stays for the next dialog. The answer is always 0
        // with no data.
        getEditor().remove(prefId).remove(prefToken).commit();
        if (listener != null)
            listener.onResult(0, null, null);
    }

    /**
     * Unlike logout, the members below call listener without a null check, so it must not be null.
     */
    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        if (!isConnected()) {
            listener.onResult(CODE_NOT_SUPPORT, "not connected", null);
            return;
        }
        Bundle bundle = new Bundle();
        // The id is "" when none was kept.
        bundle.putString(KEY_ID, getPref().getString(prefId, ""));
        bundle.putString(KEY_EMAIL, getEmail());
        listener.onResult(0, null, bundle);
    }

    @Override
    public void getFriends(Context context, boolean hasNext, NPAuthFriendsListener listener) {
        listener.onResult(CODE_NOT_SUPPORT, null, false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        if (!isConnected()) {
            listener.onResult(CODE_NOT_SUPPORT, "not connected", null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ACCESSTOKEN, getToken());
        listener.onResult(0, null, bundle);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(isConnected() ? 0 : CODE_NOT_SUPPORT, null, null);
    }

    @Override
    public boolean isConnected() {
        // Connection rests on the kept token alone, not on the id or email.
        return NXStringUtil.isNotNull(getToken());
    }
}
