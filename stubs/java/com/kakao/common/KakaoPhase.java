package com.kakao.common;

/**
 * STAND-IN, not the Kakao SDK: the deploy phase of the Kakao servers the game uses.
 */
public enum KakaoPhase {
    PRODUCTION("production");

    private final String phaseName;

    KakaoPhase(String phaseName) {
        this.phaseName = phaseName;
    }

    public String phaseName() {
        return phaseName;
    }
}
