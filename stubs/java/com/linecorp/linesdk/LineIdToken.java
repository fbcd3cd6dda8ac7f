package com.linecorp.linesdk;

/**
 * STAND-IN for the LINE SDK v5 (not served): the ID token's claims the app reads.
 */
public class LineIdToken {
    private final String email;

    public LineIdToken(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
