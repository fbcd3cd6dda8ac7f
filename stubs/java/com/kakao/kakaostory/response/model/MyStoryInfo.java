package com.kakao.kakaostory.response.model;

/**
 * STAND-IN, not the Kakao SDK: a story that was posted.
 */
public class MyStoryInfo {
    private final String id;

    public MyStoryInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
