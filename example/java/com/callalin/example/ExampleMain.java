package com.callalin.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.standin.AnalyticsRoutes;
import com.callalin.standin.SessionPushServer;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

import kr.co.callalin.mdev.network.session.socket.NXPWebSocket;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.gcm.NXPFcmMessagingService;
import kr.co.callalin.npaccount.stats.NXLog;

/**
 * The start: runs the example game under Robolectric, the Android host here. Robolectric creates
 * the manifest's Application (the SDK's NXPToyApplication), then the game's Activity is started
 * and what came up is printed.
 * <p>
 * mvn -B -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    public static void main(String[] args) {
        // Runs the test class through JUnit, so main can start the example under the Robolectric
        // runner.
        Result result = JUnitCore.runClasses(ExampleMain.class);
        result.getFailures().forEach(failure -> {
            System.out.println(failure.getTestHeader() + ": " + failure.getMessage());
            System.out.println(failure.getTrace());
        });
        // The exit code is 0 only when every test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        ActivityController<ExampleGameActivity> game = ExampleHost.startGame();

        Application application = NXPApplicationManager.getInstance().getApplication();
        NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance(true);
        System.out.println("Application:       " + application.getClass().getName());
        System.out.println("Service id:        " + config.getServiceId());
        System.out.println("Client id:         " + config.getClientId());
        System.out.println("Game id:           " + config.getGameId());
        System.out.println("Common prefs uuid: " + NXToyCommonPreferenceController.getInstance().getUUID());
        System.out.println("Session:           " + NXToySessionManager.getInstance().getSession());
        System.out.println("Game activity:     " + game.get().getClass().getName() + " resumed");
        System.out.println("Game server:       " + config.getServerURL(NXPApplicationConfigInterface.ServerType.Bolt).getUrl() + " (Bolt)");

        // The game's start-up: the SDK stores the service's ending banner, plate and Eve domain.
        ExampleHost.enterToy(game.get());
        NXToyCommonPreferenceController prefs = NXToyCommonPreferenceController.getInstance();
        System.out.println("Ending banner:     " + prefs.getEndingBanner());
        System.out.println("Plate:             " + prefs.getBasePlate(NXToyLocaleManager.getInstance(application).getLocale().getLocaleCode()));
        System.out.println("Eve domain:        " + prefs.getEveDomain());

        // The game opens the session push socket.
        NXPWebSocket.getInstance().initialize();
        // The loop polls for up to 5 s, idling the main looper every 10 ms. A timeout only prints
        // "not connected" and fails nothing.
        SessionPushServer pushServer = SessionPushServer.startOnce();
        long deadline = System.currentTimeMillis() + 5000;
        while (pushServer.getConnections().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("Session socket:    " + (pushServer.getConnections().isEmpty() ? "not connected to " : "connected to ")
                + config.getServerURL(NXPApplicationConfigInterface.ServerType.Session).getUrl());

        // Analytics: a stage log, then the sender every 3 s posts the stored logs to the collector.
        NXLog.getInstance().enqueueStageLog(1, "example start");
        // The sender is restarted so the enqueued stage log goes out on its next run.
        NXLog.getInstance().restartLogSender();
        List<Object> sent = null;
        // Polls every 100 ms for up to 15 s until a "stability" log arrives. On timeout, sent is
        // printed without it, or as null if the loop never ran.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            sent = AnalyticsRoutes.received().stream().map(log -> log.get("type")).collect(Collectors.toList());
            if (sent.contains("stability")) {
                break;
            }
        }
        System.out.println("Analytics sent:    " + sent);

        // A push comes while the game is in front: the push service hands it to the engine.
        Bundle push = new Bundle();
        push.putString("title", "Example push");
        push.putString("meta", "{\"event\":1}");
        // The service is created and onMessageReceived is called directly, without going through
        // Firebase delivery.
        Robolectric.setupService(NXPFcmMessagingService.class).onMessageReceived(new RemoteMessage(push));
        System.out.println("Push to engine:    " + UnityPlayer.sent);

        ExampleHost.stopGame(game);
    }
}
