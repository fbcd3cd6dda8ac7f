package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.promotion.result.NXPToyDisplayPromotionResult;

/**
 * Gets the result of displaying a promotion.
 */
public interface NXPPromotionDisplayListener {
    void onResult(NXPToyDisplayPromotionResult result);
}
