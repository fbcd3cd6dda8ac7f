package com.callalin.nexonanalyticssdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogManager;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxScheduler;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.standin.AnalyticsRoutes;
import com.callalin.test.SdkReset;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kr.co.callalin.npaccount.stats.NXLog;

@RunWith(RobolectricTestRunner.class)
public class NexonAnalyticsTest {

    private ActivityController<ExampleGameActivity> game;

    @Before
    public void setUp() throws Exception {
        game = ExampleHost.startGame();
        drain();
        AnalyticsRoutes.clear();
    }

    @After
    public void tearDown() throws Exception {
        ExampleHost.stopGame(game);
        drain();
        SdkReset.afterTest();
    }

    /** Waits until the engine's message thread has handled everything asked of it so far. */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        NxMsgHandlerThread.getInstance().getNxMsgHandler().post(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** The logs in the store, oldest first. */
    private static List<Map<String, Object>> storedLogs() {
        List<Map<String, Object>> logs = new ArrayList<>();
        try (Cursor cursor = database().getReadableDatabase().rawQuery("SELECT contents FROM log ORDER BY log_id", null)) {
            while (cursor.moveToNext()) {
                logs.add(new Gson().fromJson(cursor.getString(0), Map.class));
            }
        }
        return logs;
    }

    private static NxDatabase database() {
        return NxDatabase.getInstance(NxContextManager.getInstance().getContext());
    }

    private static List<Object> types(List<Map<String, Object>> logs) {
        return logs.stream().map(log -> log.get("type")).collect(Collectors.toList());
    }

    private static Map<String, Object> last(String type) {
        List<Map<String, Object>> logs = storedLogs().stream().filter(log -> type.equals(log.get("type"))).collect(Collectors.toList());
        return logs.get(logs.size() - 1);
    }

    /** A summary list as type=count, sorted by type. */
    private static String counts(Map summary, String key) {
        Map<Object, Object> counts = new TreeMap<>();
        for (Object entry : (List) summary.get(key)) {
            counts.put(((Map) entry).get("typename"), ((Map) entry).get("count"));
        }
        return counts.toString();
    }

    private static NxScheduler scheduler() {
        return NxLogManager.getInstance().getScheduler();
    }

    @Test
    public void theStartInitializesTheEngineAndStoresTheInitializeLog() {
        Map<String, Object> initialize = last("initialize");
        assertEquals("examplegame-analytics", initialize.get("serviceid"));
        assertEquals("1.5.28", ((Map) initialize.get("initialize")).get("toyVersion"));
        assertEquals("2.3.8.0", ((Map) initialize.get("initialize")).get("moduleVersion"));
    }

    @Test
    public void nxLogQueuesEveryKindOfLogAndAOnceOnlyLogOnce() throws Exception {
        NXLog nxLog = NXLog.getInstance();
        assertTrue(nxLog.enqueueStageLog(7, "lobby"));
        assertTrue(nxLog.enqueueErrorLog(500, "broken"));
        assertTrue(nxLog.sendFunnel("tutorial", "{\"step\":1}"));
        assertTrue(nxLog.enqueueLog("GameEvent", "{\"gold\":10}"));
        assertTrue(nxLog.sendNXLog("GameNxLog", "{\"item\":\"sword\"}"));
        assertTrue(nxLog.enqueueLogOnlyOnce("FirstRun", "{}"));
        assertFalse(nxLog.enqueueLogOnlyOnce("FirstRun", "{}"));
        assertTrue(nxLog.sendDevLog(1, "dev message"));
        assertTrue(nxLog.enqueueSystemInfoLog("extra"));
        drain();

        List<Map<String, Object>> logs = storedLogs();
        assertEquals("[initialize, initialize, stability, stability, Mobile_Funnel, GameEvent, GameNxLog, "
                + "OncePerKeyLog_FirstRun, NXLog_DevLog, NXLog_SystemSnapshotM]", types(logs).toString());
        assertEquals("{stage=7.0, prevStage=-3.0, errorCode=-9999.0, comment=lobby}", ordered(logs.get(2).get("stability")));
        assertEquals("{stage=7.0, prevStage=-9999.0, errorCode=500.0, comment=broken}", ordered(logs.get(3).get("stability")));
        assertEquals("tutorial", ((Map) logs.get(4).get("Mobile_Funnel")).get("funnelstagename"));
        assertEquals("sword", ((Map) logs.get(6).get("GameNxLog")).get("item"));
        assertEquals("extra", ((Map) logs.get(9).get("NXLog_SystemSnapshotM")).get("extras"));
    }

    private static String ordered(Object body) {
        Map map = (Map) body;
        return "{stage=" + map.get("stage") + ", prevStage=" + map.get("prevStage") + ", errorCode=" + map.get("errorCode")
                + ", comment=" + map.get("comment") + "}";
    }

    @Test
    public void theSenderPostsTheQueuedLogsDeletesThemAndTheSummaryCountsThem() throws Exception {
        NXLog.getInstance().enqueueLog("Sent", "{\"n\":1}");
        NXLog.getInstance().enqueueLog("Sent", "{\"n\":2}");
        drain();

        scheduler().getLogSendWorker().run();

        assertEquals("[initialize, initialize, Sent, Sent]", types(AnalyticsRoutes.received()).toString());
        assertEquals(0, database().getLogCount());
        // The placeholders are filled when the logs are sent.
        assertEquals("true", AnalyticsRoutes.received().get(3).get("timesync"));

        scheduler().getLogSummaryWorker().run();
        drain();
        Map summary = (Map) last("NXLog_SdkSummary").get("NXLog_SdkSummary");
        assertEquals("{Sent=2.0, total=2.0}", counts(summary, "sent_messages"));
        assertEquals("{Sent=2.0, total=2.0}", counts(summary, "requested_messages"));
    }

    @Test
    public void onADeviceWithArabicDigitsTheLogsAreStoredAndSentWithTheirSessionId() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            NXLog.getInstance().enqueueLog("Arabic", "{}");
            drain();
            scheduler().getLogSendWorker().run();
        } finally {
            Locale.setDefault(locale);
        }

        assertEquals("[initialize, initialize, Arabic]", types(AnalyticsRoutes.received()).toString());
        assertTrue(String.valueOf(AnalyticsRoutes.received().get(2).get("sessionid")).matches("N[0-9]+"));
        assertEquals(0, database().getLogCount());
    }

    @Test
    public void logsTheCollectorRefusesStayStoredForTheNextSend() throws Exception {
        NXLog.getInstance().enqueueLog("Retried", "{}");
        drain();
        AnalyticsRoutes.setCollecting(false);

        scheduler().getLogSendWorker().run();
        assertEquals(3, database().getLogCount());

        AnalyticsRoutes.setCollecting(true);
        scheduler().getLogSendWorker().run();
        assertEquals(0, database().getLogCount());
        assertEquals("[initialize, initialize, Retried]", types(AnalyticsRoutes.received()).toString());
    }

    @Test
    public void theSenderKeepsOnlyTheNewestLogsWithinTheStorageLimit() throws Exception {
        database().setStorageLimitCount(3);
        for (int i = 1; i <= 5; i++) {
            NXLog.getInstance().enqueueLog("Kept" + i, "{}");
        }
        drain();

        scheduler().getLogSendWorker().run();

        assertEquals("[Kept3, Kept4, Kept5]", types(AnalyticsRoutes.received()).toString());
        scheduler().getLogSummaryWorker().run();
        drain();
        Map summary = (Map) last("NXLog_SdkSummary").get("NXLog_SdkSummary");
        assertEquals("{Kept1=1.0, Kept2=1.0, total=2.0}", counts(summary, "deleted_messages"));
    }

    @Test
    public void moreLogsThanTheSendCounterAreSentWithoutWaitingForThePeriod() throws Exception {
        scheduler().getLogSendWorker().setSendCounter(3);
        for (int i = 1; i <= 3; i++) {
            NXLog.getInstance().enqueueLog("Early" + i, "{}");
        }
        drain();

        long deadline = System.currentTimeMillis() + 10000;
        while (!types(AnalyticsRoutes.received()).contains("Early2") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(types(AnalyticsRoutes.received()).contains("Early2"));
    }

    @Test
    public void resumingTheGameStartsTheSchedulerAndPausingStopsIt() throws Exception {
        assertTrue(scheduler().isRunningLogSenderWorker());
        assertTrue(scheduler().isRunningSummaryWorker());

        game.pause();
        drain();
        assertFalse(scheduler().isRunningLogSenderWorker());
        assertFalse(scheduler().isRunningSummaryWorker());

        game.resume();
        drain();
        assertTrue(scheduler().isRunningLogSenderWorker());
    }

    @Test
    public void afterAPauseTheSenderWaitsOutTheRestOfItsPeriodInSeconds() throws Exception {
        scheduler().setPeriod("30s", NxScheduler.LOGSENDER);
        scheduler().getLogSendWorker().run();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10500));

        game.pause();
        drain();
        game.resume();
        drain();
        assertEquals(20, scheduler().getInitDelayTimeOfLogSender());
    }

    @Test
    public void theUserInfoGoesIntoTheHeaderOfLaterLogs() throws Exception {
        NXToySession session = new NXToySession();
        session.setNpsn(12345L);
        session.setUMKey("umk-1");
        session.setNexonSn(678L);
        session.setType(1);
        NXToySessionManager.getInstance().setSession(session);

        NXLog.getInstance().setUserInfo("account-1", "session-1");
        NXLog.getInstance().enqueueLog("SignedIn", "{}");
        NXLog.getInstance().clearUserInfo();
        NXLog.getInstance().enqueueLog("SignedOut", "{}");
        drain();

        Map<String, Object> signedIn = last("SignedIn");
        assertEquals(12345.0, signedIn.get("npsn"));
        assertEquals(678.0, signedIn.get("nexonsn"));
        assertEquals("umk-1", signedIn.get("umk"));
        assertEquals("account-1", signedIn.get("accountno"));
        assertEquals("session-1", signedIn.get("sessionid"));
        Map<String, Object> signedOut = last("SignedOut");
        assertEquals(0.0, signedOut.get("npsn"));
        assertEquals(-1.0, signedOut.get("tpatype"));
        assertNull(signedOut.get("accountno"));
        assertNull(signedOut.get("umk"));
    }
}
