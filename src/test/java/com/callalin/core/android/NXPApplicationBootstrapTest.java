package com.callalin.core.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.callalin.core.concurrent.NXPToySerialTask;
import com.callalin.core.concurrent.NXPToySerialTaskQueue;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.request.NXPServerURL;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric builds the app's Application before each test; every later onCreate call here runs
 * the bootstrap again.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPApplicationBootstrapTest {

    @After
    public void tearDown() {
        SdkReset.afterTest();
    }

    @Test
    public void startRunsTheBootstrapInOrderAndTheConfigAnswersTheManifest() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof NXPToyApplication);

        // Callbacks run after config, common preferences and session are ready.
        List<String> seen = new ArrayList<>();
        // Registered before onCreate so it fires during that bootstrap. Each entry joins the
        // config's service id, whether a "uuid" preference exists, and the session's service id.
        // "1234/true/1234" shows all three were ready when callbacks ran.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(app -> seen.add(
                NXPApplicationConfigManager.getInstance().getServiceId() + "/"
                        + NXToyCommonPreferenceController.getInstance().getPreference().getAll().containsKey("uuid") + "/"
                        + NXToySessionManager.getInstance().getSession().getServiceId()));
        // Called by hand because the callback was added after the Application had already started.
        application.onCreate();
        // One entry only: the callback fired once, from the onCreate above.
        assertEquals("[1234/true/1234]", seen.toString());

        // The authorized form throws before the bootstrap (see NXPApplicationConfigManagerTest);
        // after it, it returns the manager.
        NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance(true);
        // The service key is compared exactly as the manifest gives it.
        assertEquals("MTIzNHxleGFtcGxlZ2FtZWNsaWVudHxleGFtcGxlZ2FtZQ==", config.getServiceKey());
        assertEquals("examplegameclient", config.getClientId());
        assertEquals("examplegame", config.getGameId());
        assertEquals(2, config.getPushVersion());
        assertTrue(config.isEnabledGuestLoginAlert());
        // With no custom config the Bolt URL comes from the manifest's default environment. A QA
        // environment gives the qa- host instead.
        assertEquals("https://toy.example", config.getServerURL(NXPApplicationConfigInterface.ServerType.Bolt).getUrl());
        // A server type with no configured address yields an empty URL, not null.
        assertEquals("", config.getServerURL(NXPApplicationConfigInterface.ServerType.StoreVerify).getUrl());
        // The common preferences are kept per service id.
        assertTrue(application.getSharedPreferences("NPACommon.1234", Context.MODE_PRIVATE).contains("uuid"));
    }

    /** A game's own config; saved as JSON by class name. */
    public static class GameConfig extends NXPDefaultApplicationConfig {
        /**
         * Only the service id and the server environment are overridden; other values fall back to
         * the manifest.
         */
        private final String serviceId;

        public GameConfig(String serviceId) {
            super(NXPApplicationManager.getInstance());
            this.serviceId = serviceId;
        }

        @Override
        public String getServiceId() {
            return serviceId;
        }

        @Override
        public NXPServerURL.Environment getDefaultServerEnvironment() {
            // QA makes the Bolt URL the qa- host, as asserted in
            // aCustomConfigIsSavedAndReadBackAfterARestart.
            return NXPServerURL.Environment.QA;
        }
    }

    @Test
    public void aCustomConfigIsSavedAndReadBackAfterARestart() {
        // Set before onCreate so the bootstrap stores it and the getInstance below reads it back.
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new GameConfig("4321"));
        RuntimeEnvironment.getApplication().onCreate();

        NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance();
        assertEquals("4321", config.getServiceId());
        // Values the custom config does not override still come from the manifest.
        assertEquals("examplegameclient", config.getClientId());
        assertEquals("https://qa-toy.example", config.getServerURL(NXPApplicationConfigInterface.ServerType.Bolt).getUrl());

        // Null drops the custom config; the next bootstrap falls back to the manifest's service
        // id, 1234.
        NXPApplicationConfigManager.getInstance().setApplicationConfig(null);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("1234", NXPApplicationConfigManager.getInstance().getServiceId());
    }

    @Test
    public void observersSeeTheGameActivityAndTheProcessComeAndGo() {
        // The process observer reports foreground before the activity's resume callback, and
        // background only after its pause.
        List<String> events = new ArrayList<>();
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(new NXPActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                events.add("resumed " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                events.add("paused " + activity.getClass().getSimpleName());
            }
        });
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(new NXPProcessLifecycleObserver() {
            @Override
            public void onResume() {
                events.add("foreground");
            }

            @Override
            public void onPause() {
                events.add("background");
            }
        });

        ActivityController<ExampleGameActivity> game = ExampleHost.startGame();
        game.pause().stop();
        // Background is not reported the moment the activity stops. Idling the main looper one
        // second lets it arrive before destroy; otherwise the list would end at "paused".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.destroy();

        assertEquals("[foreground, resumed ExampleGameActivity, paused ExampleGameActivity, background]", events.toString());
    }

    @Test
    public void commonPreferencesAndTheSerialQueueWorkFromTheStart() throws Exception {
        NXToyCommonPreferenceController prefs = NXToyCommonPreferenceController.getInstance();
        // A uuid exists from the first read, before any restart.
        String uuid = prefs.getUUID();
        assertNotNull(uuid);
        prefs.setLocale("ko_KR");
        // A rerun bootstrap keeps the stored uuid and locale; neither is regenerated or reset.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(uuid, NXToyCommonPreferenceController.getInstance().getUUID());
        assertEquals("ko_KR", NXToyCommonPreferenceController.getInstance().getLocale());

        // The second task starts only after the first one completes.
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        // Tasks on one queue run one at a time, in submit order.
        NXPToySerialTaskQueue queue = new NXPToySerialTaskQueue();
        queue.submit(new RecordingTask(order, "first"));
        // Only the second future is awaited: it cannot finish before the first, so both are done
        // after this get.
        queue.submit(new RecordingTask(order, "second")).get(5, TimeUnit.SECONDS);
        // Results are dispatched on the main looper, so it is idled before the list is read. Both
        // starts come before any result.
        shadowOf(getMainLooper()).idle();
        assertEquals("[start first, start second, result first, result second]", order.toString());
        queue.shutdown();
    }

    /**
     * Completes on a separate thread, so the next task can only have been started by onComplete,
     * not by startTask returning.
     */
    private static class RecordingTask extends NXPToySerialTask<List<String>, String> {
        private final List<String> order;
        private final String name;

        RecordingTask(List<String> order, String name) {
            // The list doubles as the callback, so results land in the same list as the start
            // entries.
            super(order);
            this.order = order;
            this.name = name;
        }

        @Override
        public void startTask() {
            order.add("start " + name);
            new Thread(() -> onComplete(name)).start();
        }

        @Override
        public void dispatchResult(List<String> callback, String result) {
            callback.add("result " + result);
        }
    }
}
