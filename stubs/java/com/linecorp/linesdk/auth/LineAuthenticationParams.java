package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

/**
 * STAND-IN for the LINE SDK v5 (not served): what a sign-in asks for.
 */
public class LineAuthenticationParams {

    private LineAuthenticationParams() {
    }

    public static class Builder {
        /**
         * The scopes are ignored here; the LINE SDK asks for them at sign-in.
         */
        public Builder scopes(List<Scope> scopes) {
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams();
        }
    }
}
