package com.teltarix;

/**
 * How a player signs in with Kakao. KakaoAllType lets the player use any way Kakao offers (here
 * the KakaoTalk account on the device).
 */
public enum KGKakaoAuthType {
    /**
     * The only value, so every Kakao sign-in uses this type.
     */
    KakaoAllType
}
