package kr.co.callalin.npaccount.secondpassword;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.request.NXToySecondPasswordRequest;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordViewHandler;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The user's second password (a six-digit PIN the game asks for before sensitive actions): its
 * state as the game server last gave it, and the server calls of its screens.
 */
public class NXPSecondPasswordManager {

    /**
     * Created on first getInstance, which is synchronized. status and emailId are shared by every
     * caller.
     */
    private static NXPSecondPasswordManager instance;

    /**
     * Unregistered until a call succeeds. Only a successful answer changes status or emailId.
     */
    private NXPSecondPasswordState status = NXPSecondPasswordState.Unregistered;
    private String emailId;

    public static synchronized NXPSecondPasswordManager getInstance() {
        if (instance == null) {
            instance = new NXPSecondPasswordManager();
        }
        return instance;
    }

    /**
     * Gets the state from the game server, then runs the screens of the request
     * (NXPSecondPasswordViewHandler.REQUEST_TYPE_VERIFY or REQUEST_TYPE_SETUP); the listener gets
     * their result.
     */
    public void showSecondPassword(final Activity activity, final int requestType, final NPListener listener) {
        // A one-element array so the status callback can set the handler and the tagged listener,
        // built before it, can read it.
        final NXPSecondPasswordViewHandler[] handler = new NXPSecondPasswordViewHandler[1];
        final NPListener tagged = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // handler[0] is always set before this runs, because the status callback builds it
                // first. The tag is set even when the caller gave no listener.
                result.requestTag = handler[0].getRequestTag();
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        };
        requestStatus(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Built before the error check so that a failed status call still answers with the
                // handler's request tag. post has already stored the new status by now; on failure
                // the old one stays.
                handler[0] = new NXPSecondPasswordViewHandler(activity, requestType, status);
                // On failure no screen is shown, and the caller gets the status call's own error.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    tagged.onResult(result);
                    return;
                }
                handler[0].doProcess(tagged);
            }
        });
    }

    public NXPSecondPasswordState getStatus() {
        return status;
    }

    public String getEmailId() {
        return emailId;
    }

    public void requestStatus(NPListener listener) {
        // No parameters. A successful answer still refreshes status and emailId.
        post(NXToySecondPasswordRequest.PATH_STATUS, new HashMap<String, Object>(), listener);
    }

    /**
     * The email and password are sent as given; nothing here checks the PIN's length or digits.
     */
    public void registerSecondPassword(String email, String password, NPListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        post(NXToySecondPasswordRequest.PATH_REGISTER, body, listener);
    }

    public void verifySecondPassword(String password, NPListener listener) {
        post(NXToySecondPasswordRequest.PATH_VERIFY, passwordBody(password), listener);
    }

    /** Sends the player a mail to reset the second password (also the way to unlock it). */
    public void resetSecondPassword(NPListener listener) {
        post(NXToySecondPasswordRequest.PATH_RESET, new HashMap<String, Object>(), listener);
    }

    /** Sets a new second password after a reset. */
    public void changeSecondPassword(String password, NPListener listener) {
        post(NXToySecondPasswordRequest.PATH_CHANGE, passwordBody(password), listener);
    }

    public void unregisterSecondPassword(String password, NPListener listener) {
        post(NXToySecondPasswordRequest.PATH_UNREGISTER, passwordBody(password), listener);
    }

    private static Map<String, Object> passwordBody(String password) {
        Map<String, Object> body = new HashMap<>();
        body.put("password", password);
        return body;
    }

    private void post(String path, Map<String, Object> body, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToySecondPasswordRequest(path, body), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The cast relies on every request built here naming NXToySecondPasswordResult as
                // its result class.
                NXToySecondPasswordResult secondPasswordResult = (NXToySecondPasswordResult) result;
                // Failed calls leave the last known state, so getStatus may lag the server after
                // an error.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    status = NXPSecondPasswordState.getStateByCode(secondPasswordResult.result.authStatus);
                    emailId = secondPasswordResult.result.emailId;
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
