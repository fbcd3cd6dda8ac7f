package com.nhn.android.naverlogin.data;

/**
 * STAND-IN for the Naver login SDK 4.x (not served): the last error of a call.
 */
public enum OAuthErrorCode {
    NONE, CLIENT_USER_CANCEL, SERVER_ERROR_ACCESS_DENIED, ACTIVITY_IS_SINGLE_TASK, SERVER_ERROR_INVALID_TOKEN
}
