package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.callalin.standin.StandInAccounts;
import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for Play services' legacy GoogleApiClient (the Play Games SDK, play-services-games, is
 * not served): the called members only. It connects while the device's Play Games account
 * (StandInAccounts.PLAY_GAMES) is signed in; otherwise the connection fails with a sign-in
 * resolution, the service's sign-in screen, which the host answers.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final Set<ConnectionCallbacks> callbacks = new HashSet<>();
        private final Set<OnConnectionFailedListener> failedListeners = new HashSet<>();
        private final Set<Api<?>> apis = new HashSet<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            // The scope is dropped here, while the real builder adds it to what the connection
            // asks for.
            return this;
        }

        public Builder setViewForPopups(View view) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final Set<ConnectionCallbacks> callbacks;
    private final Set<OnConnectionFailedListener> failedListeners;
    private final Set<Api<?>> apis;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
        apis = builder.apis;
    }

    public void connect() {
        // Calling this again while connected runs onConnected again here; the real client does
        // nothing when already connected.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (StandInAccounts.PLAY_GAMES.signedIn() != null) {
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            } else {
                PendingIntent signIn = PendingIntent.getActivity(context, 0, StandInAccounts.PLAY_GAMES.signInIntent(), PendingIntent.FLAG_IMMUTABLE);
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected && StandInAccounts.PLAY_GAMES.signedIn() != null;
    }

    /** The game's Play Games app id, from its manifest (meta-data com.google.android.gms.games.APP_ID). */
    public String getAppId() {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("com.google.android.gms.games.APP_ID");
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean hasConnectedApi(Api<?> api) {
        return isConnected() && apis.contains(api);
    }
}
