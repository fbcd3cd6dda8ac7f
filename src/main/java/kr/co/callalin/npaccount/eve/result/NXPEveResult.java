package kr.co.callalin.npaccount.eve.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What the Eve page ended with: the kind of link the player chose (NXPEveLinkInfo.NXPEveLinkType
 * value), its meta and, for a purchase, the product id.
 */
public class NXPEveResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * An NXPEveLinkType value; 0 (NONE) until set.
         */
        public int linkType;
        public String meta;
        public String pid;
    }

    public NXPEveResult() {
        // Success defaults to code 0 with empty text and detail, not null.
        this(0, "", "");
    }

    public NXPEveResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXPEveResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
