package com.callalin.nexonanalyticssdk.network;

/**
 * Status and (first line of the) body of one answer.
 */
public class NxResponse {
    /**
     * Fixed when the answer is made; neither value changes afterwards.
     */
    private final int statusCode;
    private final String body;

    public NxResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
