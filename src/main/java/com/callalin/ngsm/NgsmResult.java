package com.callalin.ngsm;

/**
 * What the security module answers to init or run: a code (0 when it succeeded) and a message.
 */
public class NgsmResult {

    public final int code;
    public final String message;

    public NgsmResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "NgsmResult{code=" + code + ", message=" + message + "}";
    }
}
