package com.linecorp.linesdk;

/**
 * STAND-IN for the LINE SDK v5 (not served): the error of a call.
 */
public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
