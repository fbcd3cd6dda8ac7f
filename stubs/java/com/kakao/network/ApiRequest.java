package com.kakao.network;

import android.net.Uri;

import com.kakao.network.multipart.Part;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN, not the Kakao SDK: an API request; subclasses give the URL (through getUriBuilder or
 * getUrl), the method, the parameters (form fields of a POST, query of a GET) and the parts.
 */
public abstract class ApiRequest {

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public Uri.Builder getUriBuilder() {
        return new Uri.Builder().scheme("https");
    }

    public String getUrl() {
        return getUriBuilder().build().toString();
    }

    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    public List<Part> getMultiPartList() {
        return new ArrayList<>();
    }

    public String getMethod() {
        return "GET";
    }
}
