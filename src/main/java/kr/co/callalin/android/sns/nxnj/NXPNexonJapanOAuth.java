/*
 * Runs a Nexon Japan web login inside a full-screen web dialog and reports one outcome to the
 * NPAuthListener given at construction. signIn opens the login page and maps two custom-scheme
 * callback URLs to listeners. The auth-success URL yields a Bundle with the member SN and email.
 * The close URL, like closing the dialog itself, yields a user-cancel code with a localized
 * message. invokeResult takes the listener and clears it under a shared lock, so only the first
 * outcome reaches the caller.
 */
package kr.co.callalin.android.sns.nxnj;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

public class NXPNexonJapanOAuth {
    private NXPWebDialog webDialog;

    private final String URL_DEFAULT = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NexonJapan).getUrl();
    private final String URL_LOGIN = URL_DEFAULT + "/login";
    private final String CALLBACK_URL_DEFAULT = "nxptoy://toylogin.nexon.co.jp";
    private final String CALLBACK_URL_CLOSE = CALLBACK_URL_DEFAULT + "/webviewclose";
    private final String CALLBACK_URL_AUTH_SUCCESS = CALLBACK_URL_DEFAULT + "/authsuccess";
    
    private NXToyLocaleManager localeManager;
    private final Object lockObject = new Object();
    /**
     * Nulled after the first result, so each instance reports at most once: a second signIn on the
     * same instance would show the page but report nothing.
     */
    private NPAuthListener resultListener;

    NXPNexonJapanOAuth(NPAuthListener resultListener) {
        this.resultListener = resultListener;
        localeManager = NXToyLocaleManager.getInstance();
    }

    public void signIn(Activity activity) {
        NXPWebInfo webInfo = new NXPWebInfo(URL_LOGIN);
        webInfo.setFullScreen(true);
        webInfo.addSchemeAction(CALLBACK_URL_AUTH_SUCCESS,getLoginSuccessListener());
        webInfo.addSchemeAction(CALLBACK_URL_CLOSE,getCloseWebListener());
        showWeb(activity,webInfo);
    }

    private void showWeb(Activity activity, NXPWebInfo webInfo) {
        webDialog = NXPWebDialog.newInstance(activity,webInfo);
        webDialog.setSchemeActions(webInfo.getSchemeActions());
        webDialog.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult nxToyCloseResult) {
                // Closing the dialog reports a cancel, but if a success or close callback already
                // consumed the listener this does nothing.
                invokeResult(NPAuthPlugin.CODE_USER_CANCEL, localeManager.getString(R.string.npres_logincancel), null);
            }
        });
        webDialog.showDialog(activity,"NXPWebDialog");
    }

    private NXPWebSchemeActionListener getLoginSuccessListener() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String source, String schemeData) {
                String userId = getValueFromSchemeData("memberSN=", schemeData);
                String email = getValueFromSchemeData("email=",schemeData);

                Bundle bundle = new Bundle();
                bundle.putString("KEY_ID", userId);
                // This flow returns no access token, so consumers get an empty string under
                // KEY_ACCESSTOKEN rather than a missing key.
                bundle.putString("KEY_ACCESSTOKEN", "");
                bundle.putString("KEY_EMAIL", email);

                // The result is sent before the dialog is dismissed, so any close notification
                // triggered by the dismissal finds the listener already cleared.
                invokeResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                dismissDialog();
            }
        };
    }


    private NXPWebSchemeActionListener getCloseWebListener() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String source, String schemeData) {
                invokeResult(NPAuthPlugin.CODE_USER_CANCEL, localeManager.getString(R.string.npres_logincancel), null);
                dismissDialog();
            }
        };
    }

    /**
     * Splits on '?' and '&' and returns the text after the key from a matching segment. For
     * example, "…/authsuccess?memberSN=123&email=x" gives "123" for "memberSN=". A missing key
     * yields "", a repeated key yields its last occurrence, and values are not URL-decoded.
     */
    private String getValueFromSchemeData(String key, String schemeData) {
        String value = "";
        String[] params = schemeData.split("[?&]");
        for(String param : params) {
            if (param.startsWith(key)) {
                value = param.substring(key.length());
            }
        }
        return value;
    }

    private void invokeResult(int errorCode, String errorMessage, Bundle user) {

        // Reading and clearing the listener in one locked step means onResult runs at most once,
        // even if callbacks race.
        synchronized (lockObject) {
            NPAuthListener listener = this.resultListener;
            this.resultListener = null;

            if(listener != null) {
                listener.onResult(errorCode, errorMessage, user);
            }
        }
    }

    private void dismissDialog() {

        synchronized (lockObject) {
            NXPWebDialog wialog = this.webDialog;
            this.webDialog = null;

            if (wialog != null) {
                wialog.dismiss();
            }
        }
    }
}
