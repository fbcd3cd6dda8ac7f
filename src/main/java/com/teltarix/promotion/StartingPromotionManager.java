package com.teltarix.promotion;

import android.app.Activity;

import com.teltarix.KGResult;
import com.teltarix.R;

/**
 * The promotion popup at the start.
 */
public final class StartingPromotionManager {

    private StartingPromotionManager() {}

    /** What to tell the player when applying a promotion failed with the code. */
    public static String getErrorMessage(Activity activity, int code) {
        // No network has its own message. Any other code, for example 4010, is shown inside the
        // generic message.
        if (code == KGResult.NETWORK_FAILURE) {
            return activity.getString(R.string.kakao_game_sdk_promotion_network_error);
        }
        // The code is a format argument of the string resource.
        return activity.getString(R.string.kakao_game_sdk_promotion_apply_failed, code);
    }
}
