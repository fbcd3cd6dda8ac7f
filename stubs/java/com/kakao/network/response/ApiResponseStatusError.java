package com.kakao.network.response;

/**
 * STAND-IN, not the Kakao SDK: the body is an API error ("code" below zero, "msg").
 */
public class ApiResponseStatusError extends Exception {
    private final int errorCode;

    public ApiResponseStatusError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
