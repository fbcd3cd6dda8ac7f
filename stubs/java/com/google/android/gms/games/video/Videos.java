package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

/**
 * STAND-IN for the legacy Play Games SDK (play-services-games is not served): screen capture: the overlay is never up before the game opens it.
 */
public class Videos {

    public interface CaptureState {
        boolean isOverlayVisible();
    }

    public interface CaptureStateResult extends Result {
        CaptureState getCaptureState();
    }

    public PendingResult<CaptureStateResult> getCaptureState(GoogleApiClient client) {
        Games.player(client);
        return new PendingResult<>(new CaptureStateResult() {
            @Override
            public CaptureState getCaptureState() {
                return () -> false;
            }

            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        });
    }

    public Intent getCaptureOverlayIntent(GoogleApiClient client) {
        Games.player(client);
        return new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY");
    }
}
