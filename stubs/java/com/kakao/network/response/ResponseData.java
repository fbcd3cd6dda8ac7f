package com.kakao.network.response;

import java.nio.charset.StandardCharsets;

/**
 * STAND-IN, not the Kakao SDK: an HTTP answer (status and body).
 */
public class ResponseData {
    private final int httpStatusCode;
    private final byte[] data;

    public ResponseData(int httpStatusCode, byte[] data) {
        this.httpStatusCode = httpStatusCode;
        this.data = data;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getStringData() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
