package com.callalin.platform.store.billing;

/**
 * An error of a billing call: a code of Constants.ErrorCode or of the store server, its message
 * and a description.
 */
public class Error {
    private final int code;
    private final String message;
    private final String description;

    /**
     * Private, so instances come only from the createError factories.
     */
    private Error(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    public static Error createError(Constants.ErrorCode errorCode) {
        // A code from the enum uses its message as the description too.
        return new Error(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
    }

    /**
     * For store server errors, whose code and texts are passed on as received.
     */
    public static Error createError(int code, String message, String description) {
        return new Error(code, message, description);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "{code:" + code + ", message:" + message + ", description:" + description + "}";
    }
}
