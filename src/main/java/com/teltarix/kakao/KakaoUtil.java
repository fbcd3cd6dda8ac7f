package com.teltarix.kakao;

import android.content.Context;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.teltarix.KGResult;

/**
 * The platform's side of the Kakao SDK.
 */
public final class KakaoUtil {

    private KakaoUtil() {}

    /** At the session start: the Kakao session (as it was left) and the KakaoTalk API's entries. */
    public static void initialize(Context context) {
        // Must run before Session.getCurrentSession is used, as KGSession.start does right after
        // this.
        Session.initialize(context);
        KakaoTalkAPI.initialize(context);
    }

    /** A Kakao error code in a result becomes the platform's: an invalid Kakao token is 4010. */
    public static void convertResultCode(KGResult<?> result) {
        // Null results are left alone. Only the invalid-token code changes; other codes stay
        // Kakao's.
        if (result != null && result.getCode() == ErrorResult.INVALID_TOKEN) {
            result.setCode(KGResult.INVALID_KAKAO_SESSION);
        }
    }

    /** The platform's code for a failed Kakao sign-in. */
    public static int toResultCode(ErrorResult error) {
        switch (error.getErrorCode()) {
            case ErrorResult.CANCELED:
                return KGResult.USER_CANCELED;
            case ErrorResult.NETWORK_ERROR:
                return KGResult.NETWORK_FAILURE;
            default:
                // Other Kakao error codes are returned unchanged.
                return error.getErrorCode();
        }
    }
}
