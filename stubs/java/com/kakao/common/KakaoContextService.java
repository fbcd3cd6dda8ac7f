package com.kakao.common;

/**
 * STAND-IN, not the Kakao SDK: the SDK's context (here only its phase).
 */
public final class KakaoContextService {
    private static final KakaoContextService INSTANCE = new KakaoContextService();
    private final PhaseInfo phaseInfo = new PhaseInfo();

    private KakaoContextService() {}

    public static KakaoContextService getInstance() {
        return INSTANCE;
    }

    public PhaseInfo phaseInfo() {
        return phaseInfo;
    }
}
