package com.kakao.network.response;

/**
 * STAND-IN, not the Kakao SDK: a JSON object answer; an API error body ("code" below zero)
 * throws ApiResponseStatusError.
 */
public class JSONObjectResponse {
    private final ResponseBody body;

    public JSONObjectResponse(String resultStr) throws ResponseBody.ResponseBodyException, ApiResponseStatusError {
        body = new ResponseBody(resultStr);
        if (body.has("code") && body.getInt("code") < 0) {
            throw new ApiResponseStatusError(body.getInt("code"), body.has("msg") ? body.getString("msg") : "");
        }
    }

    public ResponseBody getBody() {
        return body;
    }
}
