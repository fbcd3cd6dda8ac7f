package kr.co.callalin.npaccount.listener;

import java.util.List;

/**
 * The product ids of the reward events, or null when they could not be asked for.
 */
public interface NXPYoutubeRewardEventListener {
    /**
     * A null list means the ask failed, so check for null before iterating.
     */
    void onResult(List<String> productIds);
}
