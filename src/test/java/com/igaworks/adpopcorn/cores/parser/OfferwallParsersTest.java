package com.igaworks.adpopcorn.cores.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.test.SdkReset;
import com.igaworks.adpopcorn.activity.list.RewardListAdapter;
import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.common.Campaign;
import com.igaworks.adpopcorn.cores.model.CampaignDetail;
import com.igaworks.adpopcorn.cores.model.CampaignInfo;
import com.igaworks.adpopcorn.cores.model.CampaignSummary;
import com.igaworks.adpopcorn.cores.model.InviteDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The offerwall's parsers on a full and on an empty answer. */
@RunWith(RobolectricTestRunner.class)
public class OfferwallParsersTest {

    private static final String OFFERS = "{'Result':true,'ResultCode':1,'TotalPageIdx':3,'FilteredKey':'filtered','Campaigns':["
            + "{'Key':'plain','Title':'Plain','CampaignTypeCode':4,'Items':[]},"
            + "{'Key':'targeted','CampaignTypeCode':4,'TargetPackageName':'com.example.absent, ','Items':[{'Name':'1 Gem'}]},"
            + "{'Key':'social','Title':'Social','CampaignTypeCode':3,'SocialCPI':{'CompleteCount':1,'RemainDay':2},'Items':[{'Name':'5 Gems'},{'Name':'1 Key'}]},"
            + "{'Key':'own-app','CampaignTypeCode':10,'PackageName':'com.example.absent'},"
            + "{'Key':'detargeted','CampaignTypeCode':4,'DetargetPackageName':'com.example.absent,com.callalin.npaccount'}]}";

    private static final String PROMOTION = "{'Result':true,'ResultCode':1,'CampaignKey':'promo','Auth':'auth-promo','CampaignName':'Example Game',"
            + "'RewardQuantity':'100','RewardUnit':'Gold','EarnedRewardQuantity':'300','InvitedCnt':3,'MaxCnt':10,'HasRanking':true,'TypeCode':1,"
            + "'PromotingContent':'https://install.example/x','HostTrackingURL':'https://track.example/x'}";

    private static final String SUMMARIES = "{'Result':true,'ResultCode':7,'Campaigns':[{'Title':'Daily','PackageName':'com.callalin.npaccount',"
            + "'RewardUnit':'P','TotalRewardQuantity':'300','MainInfo':{'Key':'daily','IsComplete':false,'RewardQuantity':'50'},"
            + "'DailyRetentionInfo':{'MaxDay':3,'CompletedDay':1,'DailyReward':'10,20,30','IsEnable':true,'IsComplete':false},"
            + "'DailyPlayInfo':{'MaxDay':2,'CompletedDay':0,'DailyReward':'5,5','IsEnable':false,'IsComplete':false}}]}";

    private static final String INVITE = "{'Result':true,'ResultCode':1,'Desc':'Invite','InvitedCnt':2,'MaxCnt':5,'RewardUnit':'Gold',"
            + "'PromotingMsg':'Join me','HasRanking':true,'RemainQuantity':4}";

    @After
    public void tearDown() {
        SdkReset.afterTest();
    }

    @Test
    public void fullAnswersAreReadWithTheirRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<?> offers = CampaignListParser.parseCampaigns(app, OFFERS.replace('\'', '"'));
        // Social campaigns go first; absent targets, an absent own app and an installed detarget drop out.
        List<String> keys = new ArrayList<>();
        for (Object offer : offers) {
            keys.add(((CampaignInfo) offer).getCampaignKey());
        }
        assertEquals("[social, plain]", keys.toString());
        assertEquals("5 Gems", ((CampaignInfo) offers.get(0)).getPriceTag());
        assertEquals(1, CampaignListParser.resultCode);
        assertEquals(3, AdPopcornCore.getInstance(app).getViewType());
        assertEquals("filtered", AdPopcornCore.getInstance(app).getUserKey());
        // A first reward without a name keeps the list.
        List<?> nameless = CampaignListParser.parseCampaigns(app, "{'Result':true,'ResultCode':1,'Campaigns':[{'Key':'nameless','CampaignTypeCode':4,'Items':[{'Quantity':'3'}]}]}".replace('\'', '"'));
        assertEquals("nameless", ((CampaignInfo) nameless.get(0)).getCampaignKey());

        CampaignDetail detail = CampaignJsonParser.parseCampaignDetail(PROMOTION.replace('\'', '"'));
        assertTrue(detail.isSuccess());
        assertEquals("Example Game", detail.getProductName());
        assertEquals("100Gold", detail.getPointAmount() + detail.getPointUnit());
        assertEquals(3, detail.getJoinCount());
        assertEquals("https://install.example/x", detail.getBarTitle());

        String summaryJson = SUMMARIES.replace('\'', '"');
        List<?> summaries = CampaignSummaryParser.parseCampaigns(app, summaryJson);
        CampaignSummary summary = (CampaignSummary) summaries.get(0);
        assertTrue(CampaignSummaryParser.parseResult(summaryJson));
        assertEquals(7, CampaignSummaryParser.parseResultCode(summaryJson));
        assertEquals("daily", summary.getCampaignKey());
        assertFalse(summary.hasOverlay());
        assertTrue(summary.isRewardActive());
        assertTrue(summary.isPointClosed());

        // The summary row shows the reward track's steps: the first one done, the next one blinking.
        RewardListAdapter adapter = new RewardListAdapter(app, 0, summaries, Campaign.getInstance(app), false, null);
        View row = adapter.getView(0, null, new ListView(app));
        assertEquals("20", ((TextView) row.findViewWithTag("rewardStepValue2")).getText().toString());
        assertEquals(View.GONE, row.findViewWithTag("rewardStepValue1").getVisibility());
        assertTrue(row.findViewWithTag("rewardStepCell2").getAnimation() != null);
        assertEquals(View.VISIBLE, row.findViewWithTag("pointSection").getVisibility());

        InviteDetail invite = InviteDetailParser.parseInviteDetail(INVITE.replace('\'', '"'));
        assertEquals("Invite", invite.getTitle());
        assertEquals(2, invite.getJoinCount());
        assertEquals("Join me", invite.getInputHint());
    }

    @Test
    public void emptyAnswersGiveNoCampaigns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(CampaignListParser.parseCampaigns(app, ""));
        assertNull(CampaignListParser.parseCampaigns(app, "{\"Result\":true,\"ResultCode\":1,\"Campaigns\":[]}"));
        assertNull(CampaignListParser.parseCampaigns(app, "{\"Result\":false,\"ResultCode\":1000}"));
        assertEquals(1000, CampaignListParser.resultCode);

        assertFalse(CampaignJsonParser.parseCampaignDetail("").isSuccess());
        CampaignDetail none = CampaignJsonParser.parseCampaignDetail("{\"Result\":false,\"ResultCode\":1000}");
        assertFalse(none.isSuccess());
        assertEquals(1000, none.getResultCode());

        assertNull(CampaignSummaryParser.parseCampaigns(app, ""));
        assertFalse(CampaignSummaryParser.parseResult(""));
        assertEquals(0, CampaignSummaryParser.parseResultCode("{}"));

        InviteDetail invite = InviteDetailParser.parseInviteDetail("");
        assertEquals(0, invite.getJoinCount());
        assertEquals("", invite.getTitle());
    }
}
