package com.linecorp.linesdk;

/**
 * STAND-IN for the LINE SDK v5 (not served): how a call ended.
 */
public enum LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR, NETWORK_ERROR, SERVER_ERROR, INTERNAL_ERROR
}
