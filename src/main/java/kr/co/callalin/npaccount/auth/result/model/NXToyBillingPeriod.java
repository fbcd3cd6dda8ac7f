package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * A billing period: a number of units (Day, Week, Month, Year).
 */
public class NXToyBillingPeriod extends NXClassInfo {
    /**
     * Count of units: 3 with unit Month means a three-month period.
     */
    public int numberOfPeriods;
    public String unit;

    public NXToyBillingPeriod(int numberOfPeriods, String unit) {
        this.numberOfPeriods = numberOfPeriods;
        this.unit = unit;
    }
}
