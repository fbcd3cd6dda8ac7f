package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The introductory offers of a subscription; an offer it does not have stays null.
 */
public class NXToyBillingSubscriptionIntroductory extends NXClassInfo {
    public NXToyBillingDiscount payAsYouGo;
    public NXToyBillingDiscount payUpFront;
    /**
     * A free trial's discount has no price, so check price for null before reading it.
     */
    public NXToyBillingDiscount freeTrial;
}
