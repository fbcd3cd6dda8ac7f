package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The Kakao player connected to the signed-in user (npsn): its player id, member key and the platform's access token.
 */
public class NXPKakaoConnectionResult extends NXToyResult {

    /**
     * Starts as an empty ResultSet, so result is non-null until something replaces it.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * npsn is a long and reads 0 until filled. The strings read null.
         */
        public long npsn;
        public String playerId;
        public String memberKey;
        public String accessToken;
    }

    public NXPKakaoConnectionResult() {
    }

    public NXPKakaoConnectionResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPKakaoConnectionResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
