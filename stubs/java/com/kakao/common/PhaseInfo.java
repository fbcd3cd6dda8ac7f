package com.kakao.common;

/**
 * STAND-IN, not the Kakao SDK: the phase the SDK runs in (the stand-in runs in production only).
 */
public class PhaseInfo {
    public KakaoPhase phase() {
        return KakaoPhase.PRODUCTION;
    }
}
