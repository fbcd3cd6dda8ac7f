package com.callalin.platform.store.billing.model;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import java.util.Calendar;

/**
 * Billing length as a count of units; a period that cannot be read becomes 0 Day.
 */
public class BillingPeriod {

    public final int numberOfPeriods;
    public final Unit unit;

    public enum Unit {
        Day,
        Week,
        Month,
        Year;

        /**
         * Matches by name prefix: "D" gives Day, "W" Week, "M" Month, "Y" Year; an unknown prefix
         * falls back to Day.
         */
        private static Unit valueOfPrefix(String prefix) {
            for (Unit unit : values()) {
                if (unit.name().startsWith(prefix)) {
                    return unit;
                }
            }

            return Day;
        }
    }

    public BillingPeriod(int numberOfPeriods, String unit) {
        this.numberOfPeriods = numberOfPeriods;
        this.unit = Unit.valueOfPrefix(unit);
    }

    /**
     * @param period A period value specified in ISO 8601 format (see https://en.wikipedia.org/wiki/ISO_8601#Durations).
     * For example, "P30D", which represents a 30 day billing period.
     *
     *
     * The following table gives all the letters that are used to express a duration in the design of the ISO 8601 specification.
     *
     * Y
     *   Year	                  P3Y6M4DT12H30M5S represents a duration of three years, six months, four days, twelve hours, thirty minutes, and five seconds.
     * M	Month-in-Year	      P23DT23H represents a duration of 23 days and 23 hours.
     * W	Week-in-Year	      See above examples
     * D	Day-in-Month	      See above examples
     * H	Hour-in-Day	          See above examples
     * M	Minute-in-Hour	      See above examples
     * S	Second-in-Minute	  See above examples
     * P	Duration designator	  See above examples
     * T	Duration designator	  See above examples
     */
    public BillingPeriod(String period) {

        // The time part is dropped, so hours, minutes and seconds never count; "P1DT12H" becomes
        // "P1D".
        if (period.contains("T")) {
            period = period.substring(0, period.indexOf("T"));
        }

        if (!period.startsWith("P")) {
            ToyLog.e("failed to create billing period. period:" + period);
            numberOfPeriods = 0;
            unit = Unit.Day;
            return;
        }

        // For "P30D", nums is ["30"] and units is ["", "D"], because the leading empty match stays
        // and trailing empty matches are removed.
        String[] nums = period.substring(1).split("[A-Z]");
        String[] units = period.substring(1).split("[0-9]+");

        // A single number with a single letter keeps its own unit: "P30D" gives 30 Day and "P1M"
        // gives 1 Month.
        if (nums.length == 1 && units.length == 2) {
            numberOfPeriods = new Double(nums[0]).intValue();
            unit = Unit.valueOfPrefix(units[1]);
        } else if (nums.length + 1 == units.length) {
            Calendar startCal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();

            for (int i = 0; i < nums.length; i++) {
                int num = new Double(nums[i]).intValue();
                String unit = units[i + 1];

                // Letters other than Y, M, W or D are skipped and add nothing.
                switch (unit) {
                    case "Y":
                        endCal.add(Calendar.YEAR, num);
                        break;
                    case "M":
                        endCal.add(Calendar.MONTH, num);
                        break;
                    case "W":
                        endCal.add(Calendar.WEEK_OF_YEAR, num);
                        break;
                    case "D":
                        endCal.add(Calendar.DAY_OF_YEAR, num);
                        break;
                }
            }

            // The divisor is 86,400,000 ms per day, which fits in an int; any partial day is
            // truncated.
            numberOfPeriods = (int)((endCal.getTimeInMillis() - startCal.getTimeInMillis()) / (1000 * 60 * 60 * 24));
            unit = Unit.Day;
        } else {
            ToyLog.e("failed to create billing period. period:" + period);
            numberOfPeriods = 0;
            unit = Unit.Day;
        }
    }

    @Override
    public String toString() {
        return BillingPeriod.class.getSimpleName() + ": " + NXJsonUtil.toJsonString(this);
    }
}
