package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of NXToyGetTwitchPrimeOffersRequest: the offers.
 */
public class NXPToyTwitchPrimeOffersResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NXPToyTwitchPrimeOffersResult() {
    }

    public NXPToyTwitchPrimeOffersResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        /**
         * Starts as an empty list, not null. Both constructors run this initializer, so an error
         * result reads as having no offers.
         */
        public List<Offer> offers = new ArrayList<>();
    }

    public static class Offer {
        public String offerId;
        public String title;
    }
}
