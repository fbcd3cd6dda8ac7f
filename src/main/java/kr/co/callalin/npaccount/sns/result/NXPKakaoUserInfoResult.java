package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo;

/**
 * The connected Kakao player's profile.
 */
public class NXPKakaoUserInfoResult extends NXToyResult {

    /**
     * Not pre-filled, unlike the other Kakao results: it stays null unless the answer sets it.
     */
    public NXPKakaoUserInfo result;

    public NXPKakaoUserInfoResult() {
    }

    public NXPKakaoUserInfoResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPKakaoUserInfoResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
