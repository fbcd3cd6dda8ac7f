package com.kakao.auth.network;

import com.kakao.auth.Session;
import com.kakao.network.ApiRequest;

import java.util.Map;

/**
 * STAND-IN, not the Kakao SDK: a request made with the open session's access token.
 */
public abstract class AuthorizedApiRequest extends ApiRequest {

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        Session session = Session.getCurrentSession();
        if (session != null && session.isOpened()) {
            headers.put("Authorization", "Bearer " + session.getAccessToken());
        }
        return headers;
    }
}
