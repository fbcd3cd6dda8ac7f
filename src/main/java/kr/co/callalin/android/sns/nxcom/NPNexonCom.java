/*
 * Signs users in with an email and password account and keeps the outcome in two stores: the JSON
 * login result in the plugin preferences, which decides whether the plugin counts as connected,
 * and the last account id in a private "nxinfo" preference file, used to prefill the login
 * dialogs. login and signIn open dialogs that call back into this object through the dialog event
 * methods. Those methods delegate to nexonComLogin, which posts a sign-in request and returns the
 * result and the updated session as JSON in a bundle. Sign-up opens either an in-app web view or
 * the external browser, depending on a stored flag. Web page callbacks are moved to the main
 * thread through a handler that is created lazily.
 */
package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;
import java.util.HashMap;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComLoginDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComSearchIDPWDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComUserAuthWebDialog;
import kr.co.callalin.android.sns.nxcom.ui.NXPNXComSignInDialog;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.auth.request.NXToyEncryptForNXKRealNameAuthenticationRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.listener.NPListener;

/**
 * {@link kr.co.callalin.android.sns.NPAuthPlugin} implementation for the Nexon Com platform.<br>
 * The login result is stored in the plugin preferences.
 */

public class NPNexonCom extends NPAuthPlugin implements NPNXComLoginDialog.NPNexonComDialogEvent, NXPSignIn {
    /**
     * Returned by getServiceName.
     */
    public static String SERVICE_NAME = "nexon";

    /**
     * Preference key for the JSON login result; a non-empty value there makes isConnected true.
     */
    private static final String NPSNS_PREF_NXCOM = "nxcom";

    /**
     * Bundle keys shared with the dialogs: the serialized result, the serialized session and the
     * account id to cache.
     */
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_TOY_SESSION = "toysession";
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";

    /**
     * A separate preference file from the plugin preferences, so logout, which clears only the
     * plugin key, keeps the cached account id.
     */
    private static final String NEXON_COM_SHARED_PREFERENCE_NAME = "nxinfo";
    private static final String NEXON_ACCOUNT_ID_SHARED_KEY = "nxid";
    private SharedPreferences sharedPreferences;

    /**
     * Created on the first login and then reused; the same instance is handed to every login
     * dialog.
     */
    public NPGoogleSignIn googleSignIn;
    /**
     * Main-looper handler, created on first use by getMainLooperHandler.
     */
    private Handler handler;

    /**
     * The constructor.
     *
     * @param context Context used to open the shared preferences holding the cached account id.
     */
    public NPNexonCom(Context context) {
        super(context);
        // Opened once here; both the cache write and the cache read use this instance.
        sharedPreferences = context.getSharedPreferences(NEXON_COM_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {

        if (googleSignIn == null) {
            googleSignIn = new NPGoogleSignIn(activity);
        }

        // An empty string when no id has been cached yet.
        String lastNXID = this.getCachedNexonAccountId();
        NPNXComLoginDialog npNexonComDialog = NPNXComLoginDialog.newInstance(activity, lastNXID, extraData);
        npNexonComDialog.setEventHandler(this);

        // Wraps the caller's listener so that a successful result is persisted before the caller
        // sees it.
        npNexonComDialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int i, String message, Bundle bundle) {

                String toyResultJsonData = bundle.getString(KEY_TOY_RESULT);
                NXToyLoginResult toyResult = NXJsonUtil.fromObject(toyResultJsonData, NXToyLoginResult.class);

                // Only success stores the result JSON and caches the account id; other codes pass
                // through without touching storage.
                if (toyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // commit writes synchronously, so isConnected sees the new value as soon as
                    // this returns.
                    getEditor().putString(NPSNS_PREF_NXCOM, toyResultJsonData).commit();

                    String nexonAccountId = bundle.getString(KEY_NEXON_ACCOUNT_ID, null);
                    // The id is cached only when the dialog put a non-null one in the bundle.
                    if (NXStringUtil.isNotNull(nexonAccountId))
                        cacheNexonAccountId(nexonAccountId);
                }

                // The caller receives the dialog's original code, message and bundle, whether or
                // not the login succeeded.
                if (listener != null) listener.onResult(i, message, bundle);
            }

        });
        npNexonComDialog.setGoogleSignIn(googleSignIn);
        npNexonComDialog.showDialog(activity, NPNXComLoginDialog.class.getSimpleName());

    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // Clears only the stored login result, so the plugin reads as disconnected while the
        // cached id still prefills the next login.
        getEditor().remove(NPSNS_PREF_NXCOM).commit();
        if (listener != null)
            listener.onResult(0, null, null);
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        // Reports only the connection state: 0 when a result is stored, CODE_NOT_SUPPORT
        // otherwise, with a null bundle in both cases.
        this.isConnect(context, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle bundle) {
                listener.onResult(code, message, bundle);
            }
        });

    }

    @Override
    public void getFriends(Context context, boolean hasNext, NPAuthFriendsListener npAuthFriendsListener) {
        npAuthFriendsListener.onResult(CODE_NOT_SUPPORT, null, false, null);
    }

    @Override
    public void getAccessToken(Context context, final NPAuthListener listener) {
        // Reports success with empty access and secret tokens under fixed keys.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACCESSTOKEN", "");
        bundle.putString("KEY_SECRETTOKEN", "");
        listener.onResult(0, null, bundle);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {

        // The empty default means a missing key is handled the same way as a stored empty value.
        if (NXStringUtil.isNull(getPref().getString(NPSNS_PREF_NXCOM, ""))) {
            listener.onResult(CODE_NOT_SUPPORT, null, null);
        } else {
            listener.onResult(0, null, null);
        }

    }

    @Override
    public boolean isConnected() {
        return NXStringUtil.isNotNull(getPref().getString(NPSNS_PREF_NXCOM, ""));
    }


    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    private void cacheNexonAccountId(String nexonAccountId) {
        // apply writes asynchronously; later reads through the same SharedPreferences already see
        // the new value.
        sharedPreferences.edit().putString(NEXON_ACCOUNT_ID_SHARED_KEY, nexonAccountId).apply();
    }

    private String getCachedNexonAccountId() {
        return sharedPreferences.getString(NEXON_ACCOUNT_ID_SHARED_KEY, "");
    }

    /**
     * Posts an asynchronous sign-in request and completes through listener with the server code,
     * text and a bundle holding the result JSON and the session JSON. It fails at once with
     * INVALID_ARGS when either stored UUID is missing, before anything is sent. The password array
     * is zero-filled before listener runs, so callers cannot reuse it afterward.
     */
    public void nexonComLogin(final Activity activity, final String email, final char[] password, final NXToySession session, final NPAuthListener listener) {

        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
        String uuid = controller.getUUID();
        String uuid2 = controller.getUUID2();

        if (NXStringUtil.isNull(uuid) || NXStringUtil.isNull(uuid2)) {
            listener.onResult(NXToyErrorCode.INVALID_ARGS.getCode(), "UUID is null", null);
            return;
        }

        // A guest session passes its own npsn as the caller value; any other session type sends
        // "0".
        String callerNSPN = "0";
        if (session.getType() == NXToyLoginType.LoginTypeGuest.getValue()) {
            callerNSPN = String.valueOf(session.getNpsn());
        }

        NXToySignInRequestOptionalBody optionalBody = new NXToySignInRequestOptionalBody(activity, email, null);
        NXToySignInRequest request = new NXToySignInRequest(callerNSPN, email, password
                , uuid, uuid2, NXToyLoginType.LoginTypeNXCom.getValue(), optionalBody);
        NXToyRequestListener requestListener = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult toyResult) {
                Bundle b = new Bundle();
                NXToyLoginResult loginResult = (NXToyLoginResult) toyResult;
                // On success the passed session is updated in place with the new npsn, token, key,
                // login type and account id.
                if (toyResult.errorCode == 0) {
                    NXToyLoginResult.ResultSet resultSet = loginResult.result;
                    session.setNpsn(resultSet.npSN);
                    session.setNPToken(resultSet.npToken);
                    session.setUMKey(resultSet.umKey);
                    session.setType(NXToyLoginType.LoginTypeNXCom.getValue());
                    session.setAccountId(email);

                    // The email id is set only when the account id is a valid email; otherwise it
                    // is set to an empty string.
                    String modifiedEmail = NXStringUtil.isValidEmail(email) ? email : "";
                    session.setEmailId(modifiedEmail);

                }
                // For these two codes the credentials are kept on the session as pending
                // authentication info for a later step; other codes add nothing.
                switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(toyResult.errorCode)) {
                    case WITHDRAWAL_PROCESSING_BY_THE_USER:
                    case USING_NPSN_USER_NEED_RESOLVE: {
                        NXPProviderAuthenticationInfo authInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue()
                                , email, password, email);
                        session.setPendingAuthInfo(authInfo);
                    }
                }

                // Serialized after the updates above, so the bundle carries the modified session.
                b.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(toyResult));
                b.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));
                Arrays.fill(password, '\0');
                listener.onResult(toyResult.errorCode, toyResult.errorText, b);

            }
        };
        NXToyRequestPostman.getInstance().postRequest(request, requestListener);
    }

    public void showSignUpDialog(Activity activity, NPAuthListener listener) {
        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
        // When the flag is on, sign-up opens in the in-app web view, which reports back through
        // listener. Otherwise it opens in the browser, driven by the stored nxkATL value.
        if (controller.getUseGbKrpc()) {
            nxcomSignupInAppWebview(activity, listener);
        } else {
            nxcomSignupInBrowser(activity, controller.getNxkATL());
        }
    }

    public void showSearchIDDialog(Activity activity) {
        ToyLog.d("Search ID");
        // Type 0 selects the ID search; showSearchPasswordDialog uses 1 on the same dialog class.
        int IDSearchType = 0;
        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(activity, extraData, IDSearchType);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle bundle) {
            }
        });
        dialog.showDialog(activity, NPNXComSearchIDPWDialog.class.getSimpleName());

    }

    public void showSearchPasswordDialog(Activity activity) {
        ToyLog.d("Search PW");
        int IDSearchType = 1;
        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(activity, extraData, IDSearchType);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle bundle) {
            }
        });
        dialog.showDialog(activity, NPNXComSearchIDPWDialog.class.getSimpleName());

    }

    /**
     * Posts a request built from the session, returns its JSON under KEY_TOY_RESULT, and passes
     * the server code and text to listener.
     */
    public void prepareNexonAuth(Activity activity, NXToySession session, final NPAuthListener listener) {

        NXToyEncryptForNXKRealNameAuthenticationRequest request = new NXToyEncryptForNXKRealNameAuthenticationRequest(session);

        NXToyRequestListener requestListener = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                NXToyNXKEncryptResult nxToyNXKEncryptResult = (NXToyNXKEncryptResult) result;

                Bundle bundle = new Bundle();

                bundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(nxToyNXKEncryptResult));
                listener.onResult(result.errorCode, result.errorText, bundle);
            }
        };
        NXToyRequestPostman.getInstance().postRequest(request, requestListener);
    }

    public void showNXAuth(Activity activity, NXToySession session, String authUrl, final NPAuthListener listener) {

        // The session is handed to the dialog as a Gson JSON string along with the page address.
        NPNXComUserAuthWebDialog userAuthWebDialog = NPNXComUserAuthWebDialog.newInstance(activity, authUrl, new Gson().toJson(session));
        userAuthWebDialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle bundle) {

            }
        });

        userAuthWebDialog.showDialog(activity, NPNXComUserAuthWebDialog.class.getSimpleName());

    }

    /**
     * Dialog event callbacks; each one forwards to the matching public method with the same
     * arguments.
     */
    @Override
    public void onLogin(final Activity activity, final String email, final char[] password, final NXToySession session, final NPAuthListener listener) {
        nexonComLogin(activity, email, password, session, listener);
    }

    @Override
    public void onSignUpNXCom(Activity activity, NPAuthListener listener) {
        showSignUpDialog(activity, listener);
    }

    @Override
    public void onSearchID(Activity activity) {
        showSearchIDDialog(activity);
    }

    @Override
    public void onSearchPassword(Activity activity) {
        showSearchPasswordDialog(activity);
    }

    @Override
    public void onPrepareNXAuth(Activity activity, NXToySession session, NPAuthListener listener) {
        prepareNexonAuth(activity, session, listener);
    }

    @Override
    public void onNeedShowNXAuth(Activity activity, NXToySession session, String authUrl, NPAuthListener listener) {
        showNXAuth(activity, session, authUrl, listener);
    }


    /**
     * Opens a full-screen withdrawal page with appCrypt added to the query. Both page schemes only
     * close the web view, and the close callback always reports a code-0 result with empty text,
     * whichever way the page was closed.
     */
    public void unregisterNexonMembership(final Activity activity, String appCrypt, final NPListener listener) {

        final NXBoardManager boardManager = NXBoardManager.getInstance(applicationContext);
        String url = "https://member.callalin.com/mobile/secede/mobilesecede.aspx?appcrypt=" + appCrypt + "&accesscode=218&pagetype=2";
        NXPWebInfo webInfo = new NXPWebInfo(url);
        webInfo.setFullScreen(true);
        // The page asks to close the web view.
        webInfo.addSchemeAction("nxp://webviewclose", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String data) {
                boardManager.closeWeb();
            }
        });
        // Withdrawal completed: close the web view.
        webInfo.addSchemeAction("nxp://NexonComSecedeSuccess", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String data) {
                boardManager.closeWeb();
            }
        });
        boardManager.showWeb(activity, webInfo, new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult nxToyCloseResult) {
                if (listener != null) {
                    NXToyResult nxToyResult = new NXToyResult(0, "");
                    listener.onResult(nxToyResult);
                }
            }
        });


    }

    /**
     * Runs on the UI thread because it starts an activity. needverify is "1" only when nxkATL
     * equals 2; for example, 1 gives "0". The extra asks the browser to open a new tab.
     */
    private void nxcomSignupInBrowser(final Activity activity, final int nxkATL) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri webpage = Uri.parse("https://member.callalin.com/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=1" + "&needverify=" + (nxkATL == 2 ? "1" : "0"));
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                Bundle bundle = new Bundle();
                bundle.putBoolean(Browser.EXTRA_CREATE_NEW_TAB, true);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }


    /**
     * Opens the sign-up page full screen. Its scheme callbacks and the close callback are moved to
     * the main thread through runOnUiThread, and on close listener receives code 0 with whatever
     * account id is cached at that point.
     */
    private void nxcomSignupInAppWebview(final Activity activity, final NPAuthListener listener) {
        // Open the sign-up page.
        final NXBoardManager boardManager = NXBoardManager.getInstance(applicationContext);
        String url = "https://member.callalin.com/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=2";
        NXPWebInfo webInfo = new NXPWebInfo(url);
        webInfo.setFullScreen(true);

        // On success the email arrives encrypted; it is decrypted and cached as the last account id.

        webInfo.addSchemeAction("nxp://NexonComJoinSuccess", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The email value arrives hex-encoded and encrypted; it is converted to
                        // bytes, decrypted with the sign-up crypto type and cached as the account
                        // id. The web view closes whether or not an email is present.
                        HashMap<String, String> params = parseQueryString(data);

                        final String email = params.get("email");
                        if (NXStringUtil.isNotNull(email)) {
                            byte[] encodingData = NXByteUtil.HexStringToBytes(email);
                            NXCrypto nxCrypto = new NXCrypto();
                            String accountId = new String(nxCrypto.decrypt(encodingData, NXToyCryptoType.NXCOMSIGNUP, 0));
                            cacheNexonAccountId(accountId);
                            boardManager.closeWeb();
                        } else {
                            boardManager.closeWeb();
                        }
                    }
                });

            }
        });

        // Close button: only closes the web view.
        webInfo.addSchemeAction("nxp://webviewclose", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boardManager.closeWeb();
                    }
                });

            }
        });

        // If no email arrived, the bundle carries the id cached earlier, or an empty string when
        // none exists.
        boardManager.showWeb(activity, webInfo, new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult nxToyCloseResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_NEXON_ACCOUNT_ID, getCachedNexonAccountId());
                        listener.onResult(0, "", bundle);
                    }
                });

            }
        });


    }

    /**
     * Runs the task inline when already on the main thread; otherwise posts it to the main looper,
     * so it runs later.
     */
    private void runOnUiThread(@NonNull Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainLooperHandler().post(runnable);
        }
    }

    private Handler getMainLooperHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Splits on "&" and then on "=", keeping only pairs with exactly two parts and a value that is
     * not null. Values are not URL-decoded, and for a repeated key the later value wins. For
     * example, "email=AB12&x=&y=1=2" gives only email=AB12: "x=" splits into a single part and
     * "y=1=2" into three.
     */
    public static HashMap<String, String> parseQueryString(String query) {

        HashMap<String, String> queryParts = new HashMap<>();
        String[] parts = query.split("&");
        for (int i = 0; i < parts.length; i++) {
            String key_val[] = parts[i].split("=");
            if (key_val.length == 2 && !NXStringUtil.isNull(key_val[1])) {
                queryParts.put(key_val[0], key_val[1]);
            }
        }

        return queryParts;
    }


    /**
     * Works like login but uses the provider sign-in dialog. On success it caches the returned id
     * before forwarding the info, and failures are forwarded unchanged; either forward is skipped
     * when listener is null.
     */
    @Override
    public void signIn(Activity activity, final NXPProviderAuthenticationListener listener) {
        String lastNXID = this.getCachedNexonAccountId();
        final NXPNXComSignInDialog nexonComDialog = NXPNXComSignInDialog.newInstance(activity, lastNXID);
        nexonComDialog.setEventHandler(this);

        nexonComDialog.setResultListener(new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo info) {
                String accountId = info.getId();
                cacheNexonAccountId(accountId);
                if (listener != null)
                    listener.onSuccess(info);
            }

            @Override
            public void onFailure(int errorCode, String errorText) {
                if (listener != null)
                    listener.onFailure(errorCode, errorText);
            }
        }
        );

        nexonComDialog.showDialog(activity, NXPNXComSignInDialog.class.getSimpleName());
    }

}
