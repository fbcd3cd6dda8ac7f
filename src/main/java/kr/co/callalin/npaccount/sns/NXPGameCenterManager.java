package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyGpgLoginResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Play Games for the game and the SDK: the connection of the registry's Play Games provider
 * (NPGoogleGame). A connect answers an NXToyGpgLoginResult with the player and a code for the
 * game's server.
 */
public class NXPGameCenterManager {

    /**
     * Holder class: the instance is made on first getInstance, and class initialization makes that
     * thread-safe without locking.
     */
    private static class Singleton {
        private static final NXPGameCenterManager instance = new NXPGameCenterManager();
    }

    public static NXPGameCenterManager getInstance() {
        return Singleton.instance;
    }

    private NXPGameCenterManager() {
    }

    public boolean isConnected() {
        // A missing provider counts as not connected.
        NPGoogleGame provider = NXPProviderManager.getInstance().getGoogleGameProvider();
        return provider != null && provider.isConnected();
    }

    /**
     * Signs the player in to Play Games (the sign-in screen shows when needed), then asks for the
     * player's code for the game's server.
     */
    public void connect(final Activity activity, final NPListener listener) {
        final NPGoogleGame provider = NXPProviderManager.getInstance().getGoogleGameProvider();
        // The listener is called without a null check here and in the callbacks below, so it must
        // not be null.
        if (provider == null) {
            listener.onResult(new NXToyGpgLoginResult(NXToyErrorCode.UNSUPPORTED.getCode(), NPGoogleGame.STR_GOOGLEGAME_NOT_SUPPORTED, NPGoogleGame.STR_GOOGLEGAME_NOT_SUPPORTED));
            return;
        }

        provider.login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                ToyLog.d("NXPGameCenterManager connect. code:" + code);
                // A failed sign-in answers with its own code and message, and no code for the
                // game's server is asked for.
                if (code != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(new NXToyGpgLoginResult(code, message, message));
                    return;
                }

                // Read once sign-in has succeeded and kept for the second answer.
                final String playerId = provider.getGcId();
                provider.getServerAuthCode(NXPApplicationConfigManager.getInstance().getGoogleWebClientId(), new NPAuthListener() {
                    @Override
                    public void onResult(int code, String message, Bundle data) {
                        // The result takes the second step's code, so even a failed code request
                        // reports the player id. authCode stays unset when data is null.
                        NXToyGpgLoginResult result = new NXToyGpgLoginResult(code, message, message);
                        result.result.playerId = playerId;
                        if (data != null) {
                            // The code for the game's server arrives under KEY_ACCESSTOKEN.
                            result.result.authCode = data.getString(NPAuthPlugin.KEY_ACCESSTOKEN);
                        }
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Drops the Play Games connection (the player stays signed in on the device).
     */
    public void disconnect(final NPListener listener) {
        NPGoogleGame provider = NXPProviderManager.getInstance().getGoogleGameProvider();
        // When there is no provider or no connection, the answer is CODE_GOOGLEGAME_NOT_CONNECTED
        // and the provider is not called. A null listener is allowed here.
        if (provider == null || !provider.isConnected()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NPGoogleGame.CODE_GOOGLEGAME_NOT_CONNECTED, NPGoogleGame.STR_GOOGLEGAME_NOT_CONNECTED, NPGoogleGame.STR_GOOGLEGAME_NOT_CONNECTED));
            }
            return;
        }
        provider.disconnect(new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle data) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(code, message, message));
                }
            }
        });
    }
}
