package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * An introductory offer: its period, how many cycles it lasts, and its price (none for a trial).
 */
public class NXToyBillingDiscount extends NXClassInfo {
    public NXToyBillingPeriod period;
    /**
     * How many times the period repeats: 1 Month with cycles 3 lasts three months.
     */
    public int cycles;
    public NXToyBillingPrice price;

    public NXToyBillingDiscount(NXToyBillingPeriod period, int cycles, NXToyBillingPrice price) {
        this.period = period;
        this.cycles = cycles;
        this.price = price;
    }
}
