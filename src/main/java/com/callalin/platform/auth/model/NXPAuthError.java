package com.callalin.platform.auth.model;

/**
 * A failed sign-in: the code, texts and, when the server knows the member, who it is.
 */
public class NXPAuthError {

    private final int errorCode;
    private final String errorText;
    private final String errorDetail;
    private NXPProviderAuthenticationInfo providerAuthenticationInfo;
    private long npSN;
    private String memberId;
    private int memberType;

    /**
     * Without member details, npSN and memberType stay 0 and memberId and the authentication info
     * stay null.
     */
    public NXPAuthError(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    /**
     * Used when the server knows the member; the short constructor sets the error fields first.
     */
    public NXPAuthError(int errorCode, String errorText, String errorDetail, NXPProviderAuthenticationInfo providerAuthenticationInfo, long npSN, String memberId, int memberType) {
        this(errorCode, errorText, errorDetail);
        this.providerAuthenticationInfo = providerAuthenticationInfo;
        this.npSN = npSN;
        this.memberId = memberId;
        this.memberType = memberType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public NXPProviderAuthenticationInfo getProviderAuthenticationInfo() {
        return providerAuthenticationInfo;
    }

    /**
     * 0 when the error was made without member details.
     */
    public long getNpSN() {
        return npSN;
    }

    public String getMemberId() {
        return memberId;
    }

    public int getMemberType() {
        return memberType;
    }
}
