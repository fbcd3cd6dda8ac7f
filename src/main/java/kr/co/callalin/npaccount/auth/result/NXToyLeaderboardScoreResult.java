package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of a leaderboard score query (its fields come with the game-center provider).
 */
public class NXToyLeaderboardScoreResult extends NXToyResult {
}
