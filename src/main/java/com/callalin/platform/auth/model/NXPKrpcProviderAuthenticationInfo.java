package com.callalin.platform.auth.model;

/**
 * The credentials of a sign-in that passed the member's OTP check: the provider's credentials (none
 * when the check ran for the stored OTP user), the security token the check gave, and the member SN
 * it was made for (null when the member set no OTP).
 */
public class NXPKrpcProviderAuthenticationInfo extends NXPProviderAuthenticationInfo {

    private final String securityToken;
    private final Long memberSN;

    /**
     * loginType is passed on unchanged; securityToken and memberSN are kept as given.
     */
    public NXPKrpcProviderAuthenticationInfo(Integer loginType, NXPProviderAuthenticationInfo providerAuthenticationInfo, String securityToken, Long memberSN) {
        // With no provider credentials (the stored OTP user), the id is an empty string rather
        // than null, and password, email and business token are null.
        super(loginType, providerAuthenticationInfo == null ? "" : providerAuthenticationInfo.getId(),
                providerAuthenticationInfo == null ? null : providerAuthenticationInfo.getPasswordChars(),
                providerAuthenticationInfo == null ? null : providerAuthenticationInfo.getEmail(),
                providerAuthenticationInfo == null ? null : providerAuthenticationInfo.getFbBizToken());
        this.securityToken = securityToken;
        this.memberSN = memberSN;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
