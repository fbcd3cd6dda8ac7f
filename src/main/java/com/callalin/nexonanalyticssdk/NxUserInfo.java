package com.callalin.nexonanalyticssdk;

/**
 * The signed-in user whose fields go into the header of later logs.
 */
public class NxUserInfo {
    public long npsn;
    public Long nexonSn;
    public String umk;
    public int tpaType;
    public String accountNo;
    public String sessionId;

    /**
     * A null reference equals only another null. nexonSn goes through equals, because == on boxed
     * Longs compares identity outside the small cached range.
     */
    public boolean isEquals(NxUserInfo other) {
        return other != null
                && npsn == other.npsn
                && tpaType == other.tpaType
                && equal(nexonSn, other.nexonSn)
                && equal(umk, other.umk)
                && equal(accountNo, other.accountNo)
                && equal(sessionId, other.sessionId);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
