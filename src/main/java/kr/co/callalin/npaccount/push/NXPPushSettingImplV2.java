/*
 * Reads and writes the account's push-notification consent policies through the request postman,
 * and keeps the last known ad and night settings in two static fields. getPolicy sends a get
 * request, sorts the returned push entries into ad and night policies and the kind entries into
 * game policies, caches them and hands a tagged result to the listener. setPolicy first makes sure
 * the cache is filled, calling getPolicy when the ad setting is still unknown. It then validates
 * the requested policies against the cache on the main thread, builds separate toy and game
 * parameter maps and posts them. Successful get and set calls both refresh the cache.
 */
package kr.co.callalin.npaccount.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.npaccount.push.request.v2.NXToyGetPolicyRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyPostPolicyRequest;
import kr.co.callalin.npaccount.push.result.v2.NXToyGetPolicyResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPushSettingImplV2 implements NXPPushSetting {
    public static final String RESPONSE_PUSH = "push";
    public static final String RESPONSE_POLICIES = "policies";
    public static final String RESPONSE_ENABLE = "enable";
    public static final String RESPONSE_NAME = "name";
    public static final String RESPONSE_KIND = "kind";
    /**
     * Keys of the ad and night entries in the server's push policy map; getPolicy matches the same
     * literals "1" and "2".
     */
    public static final String KEY_AD_PUSH_POLICY = "1";
    public static final String KEY_NIGHT_PUSH_POLICY = "2";
    /**
     * Shared by every instance and null until a successful getPolicy or setPolicy carried the
     * matching policy; a null adPushEnabled is what makes setPolicy fetch first.
     */
    private static Boolean adPushEnabled;
    private static Boolean nightPushEnabled;

    public NXPPushSettingImplV2() {
    }

    public void getPolicy(Context context, final NPListener listener) {
        NXToyGetPolicyRequest getPolicyRequest = new NXToyGetPolicyRequest();
        NXToyRequestPostman requestPostman = NXToyRequestPostman.getInstance();
        requestPostman.postRequest(getPolicyRequest, new NXToyRequestListener() {
            public void onComplete(NXToyResult result) {
                // On a non-success code the listener still gets a get-policy result carrying the
                // server's error code, text and detail, tagged GetPushPolicy so it can be told
                // apart from set results.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("get policy failed. errorCode:" + result.errorCode + " , message:" + result.errorText);
                    NXToyGetPushPolicyResult policyResult = new NXToyGetPushPolicyResult(result.errorCode, result.errorText, result.errorDetail);
                    policyResult.requestTag = NXToyRequestTag.GetPushPolicy.getValue();
                    if (listener != null) {
                        listener.onResult(policyResult);
                    }
                } else {
                    NXPPushPolicies policies = new NXPPushPolicies();
                    // Only a success result is cast, relying on the postman to return this
                    // subclass for the get request.
                    NXToyGetPolicyResult getPolicyResult = (NXToyGetPolicyResult)result;
                    if (getPolicyResult.push != null && getPolicyResult.push.policies != null) {
                        Iterator pushKeyIterator = getPolicyResult.push.policies.keySet().iterator();

                        while(pushKeyIterator.hasNext()) {
                            String key = (String)pushKeyIterator.next();
                            NXToyGetPolicyResult.PoliciesAgreeStatement policiesAgreeStatement = getPolicyResult.push.policies.get(key);
                            Boolean enable = policiesAgreeStatement.enable;
                            String name = policiesAgreeStatement.name;
                            NXPPushPolicy pushPolicy = new NXPPushPolicy(key, enable, name);
                            // 49 and 50 are the hash codes of "1" and "2" and the equals check
                            // confirms the match, so "1" becomes the ad policy and "2" the night
                            // policy; any other key keeps -1 and is dropped.
                            byte policyType = -1;
                            switch(key.hashCode()) {
                            case 49:
                                if (key.equals("1")) {
                                    policyType = 0;
                                }
                                break;
                            case 50:
                                if (key.equals("2")) {
                                    policyType = 1;
                                }
                            }

                            switch(policyType) {
                            case 0:
                                policies.setAdPolicy(pushPolicy);
                                break;
                            case 1:
                                policies.setNightPolicy(pushPolicy);
                            }
                        }
                    }

                    // Every entry of the kind map is added as a game policy whatever its key,
                    // unlike the push map, which keeps only two keys.
                    if (getPolicyResult.kind != null && getPolicyResult.kind.policies != null) {
                        Iterator kindKeyIterator = getPolicyResult.kind.policies.keySet().iterator();

                        while(kindKeyIterator.hasNext()) {
                            String key = (String)kindKeyIterator.next();
                            NXToyGetPolicyResult.PoliciesAgreeStatement policiesAgreeStatement = getPolicyResult.kind.policies.get(key);
                            Boolean enable = policiesAgreeStatement.enable;
                            String name = policiesAgreeStatement.name;
                            NXPPushPolicy pushPolicy = new NXPPushPolicy(key, enable, name);
                            policies.putGamePolicy(pushPolicy);
                        }
                    }

                    NXToyGetPushPolicyResult pushPolicyResult = new NXToyGetPushPolicyResult(NXToyErrorCode.SUCCESS.getCode(), "success");
                    pushPolicyResult.requestTag = NXToyRequestTag.GetPushPolicy.getValue();
                    pushPolicyResult.result.policies = policies;
                    // The cache is refreshed before the listener runs, so a setPolicy issued from
                    // the listener already sees the fetched ad setting when the server returned
                    // one.
                    NXPPushSettingImplV2.this.cachePushPolicies(policies);
                    if (listener != null) {
                        listener.onResult(pushPolicyResult);
                    }

                }
            }
        });
    }

    public void setPolicy(Context context, @NonNull final NXPPushPolicies policies, String packageName, final NPListener listener) {
        // All work of setPolicy happens in this runnable, which is posted to the main looper on
        // both paths, so validation and the request start on the main thread even when reached
        // from the getPolicy callback.
        final Runnable setPolicyRunnable = new Runnable() {
            public void run() {
                NXToyResult policiesErrorResult = NXPPushSettingImplV2.this.validatePolicies(policies);
                if (policiesErrorResult != null) {
                    if (listener != null) {
                        listener.onResult(policiesErrorResult);
                    }

                } else {
                    Map<String, Boolean> toyPolicyParams = NXPPushSettingImplV2.this.makeToyPolicyParams(policies);
                    Map<String, Boolean> gamePolicyParams = NXPPushSettingImplV2.this.makeGamePolicyParams(policies);
                    NXToyPostPolicyRequest postPolicyRequest = new NXToyPostPolicyRequest(toyPolicyParams, gamePolicyParams);
                    NXToyRequestPostman requestPostman = NXToyRequestPostman.getInstance();
                    requestPostman.postRequest(postPolicyRequest, new NXToyRequestListener() {
                        public void onComplete(NXToyResult result) {
                            // The tag is set on both success and failure so the listener can tell
                            // this result from a get-policy result.
                            result.requestTag = NXToyRequestTag.SetPushPolicy.getValue();
                            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                // The cache is taken from the requested policies, after validation
                                // may have switched night off, not from the server reply.
                                NXPPushSettingImplV2.this.cachePushPolicies(policies);
                            }

                            if (listener != null) {
                                listener.onResult(result);
                            }

                        }
                    });
                }
            }
        };
        // With no cached ad setting, validation would treat ad push as off, so current policies
        // are fetched first; the runnable is posted whatever the fetch returned, and after a
        // failure the cache stays null.
        if (adPushEnabled == null) {
            this.getPolicy(context, new NPListener() {
                public void onResult(NXToyResult result) {
                    (new Handler(Looper.getMainLooper())).post(setPolicyRunnable);
                }
            });
        } else {
            (new Handler(Looper.getMainLooper())).post(setPolicyRunnable);
        }

    }

    /**
     * Returns null when the request may be sent, otherwise an error result. Example: cached ad off
     * or unknown, plus a request with no ad policy and night enabled, yields
     * PushSettingNightPushViolation. Cached ad on, plus a request with ad disabled and night on,
     * passes, but the caller's object is first told to disable its night policy.
     */
    private NXToyResult validatePolicies(NXPPushPolicies policies) {
        NXPPushPolicy adPolicy = policies.getAdPolicy();
        NXPPushPolicy nightPolicy = policies.getNightPolicy();
        NXToyResult resultWithErrorCode = null;
        if (adPushEnabled == null || !adPushEnabled) {
            if (this.isEmptyOrDisabled(adPolicy) && this.isEnabledPolicy(nightPolicy)) {
                NXPPushErrorCode errorCode = NXPPushErrorCode.PushSettingNightPushViolation;
                resultWithErrorCode = new NXToyResult(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage(), NXToyRequestTag.SetPushPolicy.getValue());
            }
        } else if (adPolicy != null && !adPolicy.isEnabled()) {
            policies.setEnableNightPolicy(false);
        }

        return resultWithErrorCode;
    }

    private boolean isEmptyOrDisabled(NXPPushPolicy policy) {
        return policy == null || !policy.isEnabled();
    }

    private boolean isEnabledPolicy(NXPPushPolicy policy) {
        return policy != null && policy.isEnabled();
    }

    /**
     * A policy missing from the given set leaves its cached value unchanged rather than clearing
     * it.
     */
    private void cachePushPolicies(NXPPushPolicies policies) {
        if (policies != null) {
            NXPPushPolicy adPolicy = policies.getAdPolicy();
            if (adPolicy != null) {
                adPushEnabled = adPolicy.isEnabled();
            }

            NXPPushPolicy nightPolicy = policies.getNightPolicy();
            if (nightPolicy != null) {
                nightPushEnabled = nightPolicy.isEnabled();
            }

            ToyLog.d("[cache Info] adPushEnabled:" + adPushEnabled + "  nightPushEnabled:" + nightPushEnabled);
        }
    }

    /**
     * Builds key-to-enabled pairs for the ad and night policies only; if both are null the map is
     * empty and the request still goes out.
     */
    private Map<String, Boolean> makeToyPolicyParams(NXPPushPolicies policies) {
        Map<String, Boolean> toyPolicyHashMap = new HashMap();
        NXPPushPolicy adPolicy = policies.getAdPolicy();
        NXPPushPolicy nightPolicy = policies.getNightPolicy();
        ToyLog.d("========  toyPush setting info ======");
        if (adPolicy != null) {
            ToyLog.d("adPolicy index:" + adPolicy.getKey() + "  , isEnabled:" + adPolicy.isEnabled());
            toyPolicyHashMap.put(adPolicy.getKey(), adPolicy.isEnabled());
        }

        if (nightPolicy != null) {
            ToyLog.d("nightPolicy index:" + nightPolicy.getKey() + "  , isEnabled:" + nightPolicy.isEnabled());
            toyPolicyHashMap.put(nightPolicy.getKey(), nightPolicy.isEnabled());
        }

        return toyPolicyHashMap;
    }

    /**
     * If two game policies share a key, the later one in the list wins because put replaces the
     * earlier value.
     */
    private Map<String, Boolean> makeGamePolicyParams(NXPPushPolicies policies) {
        Map<String, Boolean> gamePolicyHashMap = new HashMap();
        List<NXPPushPolicy> gamePolicyList = policies.getGamePolicyList();
        ToyLog.d("========  gamePush setting info ======");
        Iterator policyIterator = gamePolicyList.iterator();

        while(policyIterator.hasNext()) {
            NXPPushPolicy policy = (NXPPushPolicy)policyIterator.next();
            ToyLog.d("policy index:" + policy.getKey() + "  , isEnabled:" + policy.isEnabled());
            gamePolicyHashMap.put(policy.getKey(), policy.isEnabled());
        }

        return gamePolicyHashMap;
    }
}
