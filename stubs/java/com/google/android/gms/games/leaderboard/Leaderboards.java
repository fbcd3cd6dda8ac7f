package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.callalin.standin.StandInAccounts;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the legacy Play Games SDK (play-services-games is not served): the leaderboards: each keeps every player's best
 * score, and a player's rank is one more than the number of players above it.
 */
public class Leaderboards {

    public interface SubmitScoreResult extends Result {
    }

    public interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    private final Map<String, Map<String, long[]>> boards = new ConcurrentHashMap<>();

    private synchronized int submit(GoogleApiClient client, String leaderboardId, long score) {
        StandInAccounts.Account player = Games.player(client);
        Map<String, long[]> board = boards.computeIfAbsent(leaderboardId, id -> new ConcurrentHashMap<>());
        long[] best = board.get(player.id);
        if (best == null || score > best[0]) {
            board.put(player.id, new long[]{score, System.currentTimeMillis()});
        }
        return GamesStatusCodes.STATUS_OK;
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        submit(client, leaderboardId, score);
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        int status = submit(client, leaderboardId, score);
        return new PendingResult<>((SubmitScoreResult) () -> new Status(status));
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int collection) {
        StandInAccounts.Account player = Games.player(client);
        Map<String, long[]> board = boards.get(leaderboardId);
        long[] own = board == null ? null : board.get(player.id);
        LeaderboardScore score = null;
        if (own != null) {
            long above = board.values().stream().filter(other -> other[0] > own[0]).count();
            score = new LeaderboardScore(Player.of(player), own[0], above + 1, own[1]);
        }
        final LeaderboardScore answer = score;
        return new PendingResult<>(new LoadPlayerScoreResult() {
            @Override
            public LeaderboardScore getScore() {
                return answer;
            }

            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        });
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        Games.player(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        Games.player(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }
}
