package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * STAND-IN for the legacy Play Games SDK (play-services-games is not served): the signed-in player.
 */
public class Players {

    public String getCurrentPlayerId(GoogleApiClient client) {
        return Games.player(client).id;
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        return Player.of(Games.player(client));
    }
}
