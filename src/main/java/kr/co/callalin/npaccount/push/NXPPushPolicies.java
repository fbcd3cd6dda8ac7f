package kr.co.callalin.npaccount.push;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's push policies: ad and night pushes (either may be left out) and the kinds of the
 * game's own pushes, one per key.
 */
public class NXPPushPolicies {
    private NXPPushPolicy adPolicy;
    private NXPPushPolicy nightPolicy;
    /**
     * Keyed by policy key, so a second put with the same key replaces the first. LinkedHashMap
     * keeps the order in which keys were first put.
     */
    private final Map<String, NXPPushPolicy> gamePolicies = new LinkedHashMap<>();

    public NXPPushPolicy getAdPolicy() {
        return adPolicy;
    }

    public void setAdPolicy(NXPPushPolicy adPolicy) {
        this.adPolicy = adPolicy;
    }

    public NXPPushPolicy getNightPolicy() {
        return nightPolicy;
    }

    public void setNightPolicy(NXPPushPolicy nightPolicy) {
        this.nightPolicy = nightPolicy;
    }

    /** Sets the night policy on or off (adding it when left out). */
    public void setEnableNightPolicy(boolean enable) {
        // Replaces any night policy set before, and the new one has no name.
        nightPolicy = new NXPPushPolicy(NXPPushSettingImplV2.KEY_NIGHT_PUSH_POLICY, enable, null);
    }

    public void putGamePolicy(NXPPushPolicy policy) {
        gamePolicies.put(policy.getKey(), policy);
    }

    /**
     * A copy, so changing the list leaves the stored policies as they are.
     */
    public List<NXPPushPolicy> getGamePolicyList() {
        return new ArrayList<>(gamePolicies.values());
    }
}
