package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.callalin.standin.StandInAccounts;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the legacy Play Games SDK (play-services-games is not served): each player's achievements: an achievement the
 * game unlocks is a standard one; one it counts steps of is incremental, unlocked at its total
 * (the first count's total is 100 steps unless the game sets the steps past it).
 */
public class Achievements {

    public interface UpdateAchievementResult extends Result {
    }

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    private static final int DEFAULT_TOTAL_STEPS = 100;
    private final Map<String, Map<String, Achievement>> players = new ConcurrentHashMap<>();

    private Map<String, Achievement> of(GoogleApiClient client) {
        StandInAccounts.Account player = Games.player(client);
        return players.computeIfAbsent(player.id, id -> new LinkedHashMap<>());
    }

    private synchronized int update(GoogleApiClient client, String id, int type, int steps, boolean add) {
        Map<String, Achievement> achievements = of(client);
        Achievement achievement = achievements.get(id);
        // An unknown id creates an achievement here; the SDK answers STATUS_ACHIEVEMENT_UNKNOWN
        // for ids the game has not set up.
        if (achievement == null) {
            achievement = new Achievement(id, type, Math.max(DEFAULT_TOTAL_STEPS, steps));
            achievements.put(id, achievement);
        } else if (achievement.type != type) {
            return GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
        }
        if (type == Achievement.TYPE_STANDARD) {
            achievement.state = Achievement.STATE_UNLOCKED;
        } else {
            achievement.currentSteps = Math.min(achievement.totalSteps, add ? achievement.currentSteps + steps : Math.max(achievement.currentSteps, steps));
            if (achievement.currentSteps >= achievement.totalSteps) {
                achievement.state = Achievement.STATE_UNLOCKED;
            }
        }
        return GamesStatusCodes.STATUS_OK;
    }

    private static PendingResult<UpdateAchievementResult> result(int status) {
        return new PendingResult<>((UpdateAchievementResult) () -> new Status(status));
    }

    public void unlock(GoogleApiClient client, String id) {
        update(client, id, Achievement.TYPE_STANDARD, 0, false);
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        return result(update(client, id, Achievement.TYPE_STANDARD, 0, false));
    }

    public void increment(GoogleApiClient client, String id, int steps) {
        update(client, id, Achievement.TYPE_INCREMENTAL, steps, true);
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int steps) {
        return result(update(client, id, Achievement.TYPE_INCREMENTAL, steps, true));
    }

    public void setSteps(GoogleApiClient client, String id, int steps) {
        update(client, id, Achievement.TYPE_INCREMENTAL, steps, false);
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int steps) {
        return result(update(client, id, Achievement.TYPE_INCREMENTAL, steps, false));
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final AchievementBuffer buffer = new AchievementBuffer(new java.util.ArrayList<>(of(client).values()));
        return new PendingResult<>(new LoadAchievementsResult() {
            @Override
            public AchievementBuffer getAchievements() {
                return buffer;
            }

            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Games.player(client);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
