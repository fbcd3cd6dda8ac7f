package com.google.android.gms.games;

import android.view.View;

import com.callalin.standin.StandInAccounts;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.Videos;

/**
 * STAND-IN for the legacy Play Games SDK (play-services-games is not served): the called members only, over the device's
 * Play Games account (StandInAccounts.PLAY_GAMES) and the player's game data kept here.
 */
public final class Games {

    public static final Api<Object> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("games");

    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Videos Videos = new Videos();
    public static final Stats Stats = new Stats();

    private Games() {}

    public interface GetServerAuthCodeResult extends Result {
        String getCode();
    }

    /** The signed-in player; the client must be connected, as the real API demands. */
    public static StandInAccounts.Account player(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return StandInAccounts.PLAY_GAMES.signedIn();
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        player(client);
        StandInAccounts.PLAY_GAMES.signOut();
        return new PendingResult<>(new Status(GamesStatusCodes.STATUS_OK));
    }

    public static String getAppId(GoogleApiClient client) {
        return client.getAppId();
    }

    public static void setViewForPopups(GoogleApiClient client, View view) {
        // This only checks the connection; the SDK also shows its popups in the view, which is
        // ignored here.
        player(client);
    }

    /** A one-time code of the player for the game's server, which the token endpoint exchanges. */
    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        // The serverClientId is ignored here, unlike the SDK, which issues the code for that
        // client.
        final String code = StandInAccounts.PLAY_GAMES.issueToken(player(client));
        return new PendingResult<>(new GetServerAuthCodeResult() {
            @Override
            public String getCode() {
                return code;
            }

            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        });
    }
}
