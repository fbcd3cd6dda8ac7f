package com.google.android.gms.common.api;

/**
 * STAND-IN for Play services' Api (play-services-base's legacy client API is not used here): an
 * API a GoogleApiClient connects.
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
