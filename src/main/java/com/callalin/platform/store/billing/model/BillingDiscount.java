package com.callalin.platform.store.billing.model;

/**
 * An introductory offer of a subscription: a discounted price paid each period for some cycles
 * (PayAsYouGo), once for a longer first period (PayUpFront), or nothing for a trial period
 * (FreeTrial, no price).
 */
public class BillingDiscount {

    public enum Mode {
        PayAsYouGo,
        PayUpFront,
        FreeTrial
    }

    public final BillingPeriod period;
    /**
     * The number of periods the discounted price applies to. For example, a one-month period with
     * 3 cycles gives three discounted months.
     */
    public final int cycles;
    public final BillingPrice price;

    public BillingDiscount(BillingPeriod period, int cycles, BillingPrice price) {
        this.period = period;
        this.cycles = cycles;
        this.price = price;
    }
}
