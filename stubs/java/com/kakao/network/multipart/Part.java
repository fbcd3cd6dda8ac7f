package com.kakao.network.multipart;

/**
 * STAND-IN, not the Kakao SDK: one part of a multipart request.
 */
public abstract class Part {
    private final String name;

    protected Part(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
