package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Social accounts beside the signed-in account (the NPSN): connecting one signs the user in to
 * the social provider for the game's use of it.
 */
public class NXPSNSManager {

    /**
     * Holder class: the instance is made on first getInstance, and class initialization makes that
     * thread-safe.
     */
    private static class Singleton {
        private static final NXPSNSManager instance = new NXPSNSManager();
    }

    public static NXPSNSManager getInstance() {
        return Singleton.instance;
    }

    private NXPSNSManager() {
    }

    /**
     * Connects the provider of snsType (a login type) to the signed-in user. A guest connects
     * only to a provider that allows it. A provider whose member id the server must link to the
     * NPSN connects through its own manager (Kakao) and is not connected here.
     */
    public void connectToNpsn(Activity activity, int snsType, final NPListener listener) {
        // The listener is called without a null check, so it must not be null.
        final NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(snsType);
        // Checked before the session, so an unsupported type answers UNSUPPORTED even when nobody
        // is signed in.
        if (provider == null || provider.needToLinkMemIdToNpsn()) {
            listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type"));
            return;
        }

        int loginType = NXToySessionManager.getInstance().getSession().getType();
        // A login type that is not valid is read as nobody signed in.
        if (!NXToyLoginType.isValidLoginType(loginType)) {
            listener.onResult(new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "Not signed in", "Not signed in"));
            return;
        }
        // The guest check runs only after the sign-in check, so a guest with a provider that does
        // not allow it gets SNS_DONT_CONNECT_WITH_GUEST.
        if (loginType == NXToyLoginType.LoginTypeGuest.getValue() && !provider.supportSocialConnectWithGuest()) {
            listener.onResult(new NXToyResult(NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode(), "The guest account cannot use the SNS connection.", "The guest account cannot use the SNS connection."));
            return;
        }

        // Only the provider sign-in happens here; nothing is sent to the game server.
        provider.login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                ToyLog.d("connectToNpsn " + provider.getServiceName() + " code:" + code);
                // The provider's code and message are passed on unchanged.
                listener.onResult(new NXToyResult(code, message, message));
            }
        });
    }
}
