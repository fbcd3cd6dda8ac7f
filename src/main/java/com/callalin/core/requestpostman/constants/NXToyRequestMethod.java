package com.callalin.core.requestpostman.constants;

/**
 * HTTP method of a request; the value is Volley's Request.Method code.
 */
public enum NXToyRequestMethod {
    /**
     * These must equal Volley's Request.Method codes; renumbering changes the HTTP method sent.
     */
    GET(0),
    POST(1),
    PUT(2),
    DELETE(3);

    private final int value;

    NXToyRequestMethod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
