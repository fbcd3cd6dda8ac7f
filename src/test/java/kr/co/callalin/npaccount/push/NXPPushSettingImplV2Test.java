package kr.co.callalin.npaccount.push;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.test.Accounts;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;

@RunWith(RobolectricTestRunner.class)
public class NXPPushSettingImplV2Test {

    private final List<NXToyResult> results = new ArrayList<>();
    private final NXPPushSettingImplV2 setting = new NXPPushSettingImplV2();
    private ActivityController<ExampleGameActivity> game;
    private Activity activity;

    @Before
    public void setUp() {
        activity = (game = ExampleHost.startGame()).get();
        Accounts.signIn();
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    /**
     * The count is fixed before waiting, so each call takes exactly the next result.
     */
    private NXToyResult next() {
        int count = results.size() + 1;
        Await.until("the push setting's result", () -> results.size() == count);
        return results.get(count - 1);
    }

    /**
     * The text lists ad, then night, then each game policy in the list's order.
     */
    private String policies() {
        setting.getPolicy(activity, results::add);
        NXToyGetPushPolicyResult result = (NXToyGetPushPolicyResult) next();
        assertEquals(NXToyRequestTag.GetPushPolicy.getValue(), result.requestTag);
        NXPPushPolicies policies = result.result.policies;
        StringBuilder text = new StringBuilder("ad " + policies.getAdPolicy().isEnabled() + ", night " + policies.getNightPolicy().isEnabled());
        for (NXPPushPolicy kind : policies.getGamePolicyList()) {
            text.append(", ").append(kind.getKey()).append(" ").append(kind.isEnabled());
        }
        return text.toString();
    }

    private NXToyResult set(NXPPushPolicies policies) {
        setting.setPolicy(activity, policies, activity.getPackageName(), results::add);
        NXToyResult result = next();
        assertEquals(NXToyRequestTag.SetPushPolicy.getValue(), result.requestTag);
        return result;
    }

    @Test
    public void theGameReadsAndSetsThePlayersPushPoliciesAndNightPushesNeedAdPushes() {
        // Before any change, ad and night pushes are off and game kinds 101 and 102 are on.
        assertEquals("ad false, night false, 101 true, 102 true", policies());

        NXPPushPolicies nightAlone = new NXPPushPolicies();
        nightAlone.setNightPolicy(new NXPPushPolicy(NXPPushSettingImplV2.KEY_NIGHT_PUSH_POLICY, true, null));
        // Night pushes alone, while ad pushes are off, break the rule and are refused.
        assertEquals(NXPPushErrorCode.PushSettingNightPushViolation.getValue(), set(nightAlone).errorCode);

        NXPPushPolicies all = new NXPPushPolicies();
        all.setAdPolicy(new NXPPushPolicy(NXPPushSettingImplV2.KEY_AD_PUSH_POLICY, true, null));
        all.setNightPolicy(new NXPPushPolicy(NXPPushSettingImplV2.KEY_NIGHT_PUSH_POLICY, true, null));
        // Only 102 is sent; 101 keeps its value, as the next read shows.
        all.putGamePolicy(new NXPPushPolicy("102", false, null));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), set(all).errorCode);
        assertEquals("ad true, night true, 101 true, 102 false", policies());

        // Ad pushes off take night pushes with them.
        NXPPushPolicies adOff = new NXPPushPolicies();
        // Only the ad policy is sent, yet the night policy turns off with it.
        adOff.setAdPolicy(new NXPPushPolicy(NXPPushSettingImplV2.KEY_AD_PUSH_POLICY, false, null));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), set(adOff).errorCode);
        // 102 stays false from the earlier set.
        assertEquals("ad false, night false, 101 true, 102 false", policies());
    }
}
