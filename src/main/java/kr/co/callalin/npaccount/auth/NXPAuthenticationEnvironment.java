package kr.co.callalin.npaccount.auth;

/**
 * The membership environment a service signs its users in through, as the enter-toy answer's
 * service flags select it (NXPService.getAuthenticationEnvironment).
 */
public enum NXPAuthenticationEnvironment {
    UNKNOWN,
    KRPC,
    JPPC,
    ARENA,
    TOYNPSN,
    TPA
}
