package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Whether the signed-in user's Kakao player is connected.
 */
public class NXPKakaoConnectionStatusResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * False by default, so an answer that never sets it reads as not connected.
         */
        public boolean isConnected;
    }

    public NXPKakaoConnectionStatusResult() {
    }

    public NXPKakaoConnectionStatusResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPKakaoConnectionStatusResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
