package kr.co.callalin.npaccount.auth.result.model;

import java.util.List;

/**
 * The service's settings in the enter-toy answer. Flags are 1 when on.
 */
public class NXToyService {
    public String title;
    public String loginUIType;
    public String nxkATL;
    public String clientId;
    public List<Integer> useMemberships;
    public int policyApiVer;
    public int termsApiVer;
    /**
     * These use flags are ints, not booleans; test them against 1 rather than as true or false.
     */
    public int useTPA;
    public String grbRating;
    public int useGbNpsn;
    public int useGbKrpc;
    public int useGbArena;
    public int useGbJppc;
    public int useToyBanDialog;
    public String nkMemberAccessCode;
    public int buildVer;
    public int useNexonOTP;
    public int useRegionLock;
    public float networkCheckSampleRate;
}
