package kr.co.callalin.npaccount.promotion.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The promotion display's answer, as NXPPromotionDisplayListener gets it.
 */
public class NXPToyDisplayPromotionResult extends NXToyResult {
}
