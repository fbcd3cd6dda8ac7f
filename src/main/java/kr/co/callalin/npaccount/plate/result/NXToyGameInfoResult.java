package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/**
 * The game's rating information: its title, rating ("0", "12", "15", "18", "99" for a trial), the
 * rating's content fields, and the company with its registration number.
 */
public class NXToyGameInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String title;
        /**
         * Text, not a number: compare it as a string, e.g. "99" for a trial.
         */
        public String grbRating;
        /**
         * Null when the answer lists no fields.
         */
        public List<String> grbField;
        public String company;
        public String companyNo;
    }
}
