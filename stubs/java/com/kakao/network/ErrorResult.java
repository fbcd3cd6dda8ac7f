package com.kakao.network;

/**
 * STAND-IN, not the Kakao SDK: an API error (the server's "code" and "msg", or a client error).
 */
public class ErrorResult {
    /** The request did not reach the server. */
    public static final int NETWORK_ERROR = -1;
    /** The user closed the sign-in. */
    public static final int CANCELED = -9;
    /** The access token is not (or no longer) valid. */
    public static final int INVALID_TOKEN = -401;
    /** The account has no KakaoStory. */
    public static final int NOT_STORY_USER = -601;

    private final int errorCode;
    private final String errorMessage;

    public ErrorResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ErrorResult{" + errorCode + ", " + errorMessage + "}";
    }
}
