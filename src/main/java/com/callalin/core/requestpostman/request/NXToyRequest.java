package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that NXToyRequestPostman sends: method, URL (server URL plus path), headers, body and
 * the result class the answer is read into.
 */
public class NXToyRequest {

    /**
     * Defaults are POST, empty URL parts, no headers, an empty body and no result class;
     * subclasses set what they need when built.
     */
    private NXToyRequestMethod method = NXToyRequestMethod.POST;
    private String httpURLWithoutPath = "";
    private String httpPath = "";
    private final Map<String, String> messageHeader = new HashMap<>();
    private byte[] messageBody = new byte[0];
    /**
     * Stays null unless set; makeErrorResult treats a null class as NXToyResult.
     */
    private Class<? extends NXToyResult> resultClass;

    public NXToyRequestMethod getMethod() {
        return method;
    }

    public String getHttpURL() {
        return httpURLWithoutPath + httpPath;
    }

    public Map<String, String> getMessageHeader() {
        // The map itself is returned, not a copy, so a caller's changes reach the request.
        return messageHeader;
    }

    public byte[] getMessageBody() {
        return messageBody;
    }

    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }

    protected void setMethod(NXToyRequestMethod method) {
        this.method = method;
    }

    protected void setHttpURLWithoutPath(String url) {
        this.httpURLWithoutPath = url;
    }

    protected void setHttpPath(String path) {
        this.httpPath = path;
    }

    protected void putMessageHeader(Map<String, String> header) {
        // Adds to the existing headers; a key already present takes the new value.
        messageHeader.putAll(header);
    }

    protected void setMessageBody(byte[] body) {
        this.messageBody = body;
    }

    protected void setResultClass(Class<? extends NXToyResult> resultClass) {
        this.resultClass = resultClass;
    }
}
