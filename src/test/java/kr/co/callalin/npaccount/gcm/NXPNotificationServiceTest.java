package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.callalin.example.ExampleHost;
import com.callalin.standin.AnalyticsRoutes;
import com.callalin.test.SdkReset;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NXPNotificationServiceTest {

    @After
    public void tearDown() {
        SdkReset.afterTest();
    }

    /**
     * actionType is always 2 here; the "urls" object is added only when a key is given.
     */
    private static JsonObject button(String name, int action, String urlKey, String url) {
        JsonObject button = new JsonObject();
        button.addProperty("name", name);
        button.addProperty("action", action);
        button.addProperty("actionType", 2);
        if (urlKey != null) {
            JsonObject urls = new JsonObject();
            urls.addProperty(urlKey, url);
            button.add("urls", urls);
        }
        return button;
    }

    @Test
    public void theButtonsOfANotificationOpenTheGameADeepLinkOrAPageAndAreLogged() throws PendingIntent.CanceledException {
        // Starting and then stopping the game leaves the SDK set up with the game in the
        // background, so the push becomes a notification.
        ExampleHost.stopGame(ExampleHost.startGame());
        // Analytics left from start-up is cleared, so only the push logs from the taps are
        // counted.
        AnalyticsRoutes.clear();
        JsonObject extension = new JsonObject();
        extension.addProperty("svcId", "1234");
        extension.addProperty("countryCode", "410");
        JsonArray buttons = new JsonArray();
        // Action 3 without a URL opens the game, action 1 opens the playUrl deep link and action 0
        // opens the webUrl page.
        buttons.add(button("Play", 3, null, null));
        buttons.add(button("Shop", 1, "playUrl", "game://shop/7"));
        buttons.add(button("News", 0, "webUrl", "https://news.example/1"));
        extension.add("buttons", buttons);
        Robolectric.setupService(NXPFcmMessagingService.class)
                .onMessageReceived(NXPFcmMessagingServiceTest.push("5", "Event", "Three ways in", "{\"event\":9}", extension));

        Application application = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(3, notification.actions.length);
        // The player taps each button in turn.
        List<Intent> started = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            action.actionIntent.send();
            // Each tap waits for both its activity start and its analytics log before the next
            // tap, so one button's results never mix with another's.
            int done = started.size() + 1;
            ExampleHost.runUntil(() -> {
                // All activities started so far are drained; one wait can see more than one.
                for (Intent intent; (intent = shadowOf(application).getNextStartedActivity()) != null; ) {
                    started.add(intent);
                }
                return started.size() == done && pushLogs().size() == done;
            });
        }

        // An intent with a component is the game itself; otherwise its data URL is what was
        // opened. Sorting makes the check independent of start order.
        List<String> opened = started.stream().map(intent -> intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString())
                .sorted().collect(Collectors.toList());
        assertEquals("[com.callalin.example.ExampleGameActivity, game://shop/7, https://news.example/1]", opened.toString());
        // Sorted because the logs need not arrive in tap order.
        List<String> logged = pushLogs().stream()
                .map(log -> log.get("countryname") + " " + log.get("serviceid") + " " + ((Map<?, ?>) log.get("TOY_PushLog")).get("pushid")
                        + " " + ((Map<?, ?>) log.get("TOY_PushLog")).get("actionname") + " " + ((Map<?, ?>) log.get("TOY_PushLog")).get("pushactiontype")
                        + " " + ((Map<?, ?>) log.get("TOY_PushLog")).get("actionurl"))
                .sorted().collect(Collectors.toList());
        // Country code "410" is logged as "KR", and serviceid is "examplegame-analytics" rather
        // than the extension's svcId. pushactiontype is the button's action, and the Play button
        // logs a null URL.
        assertEquals("[KR examplegame-analytics 5 News 0 https://news.example/1, KR examplegame-analytics 5 Play 3 null, "
                + "KR examplegame-analytics 5 Shop 1 game://shop/7]", logged.toString());
    }

    /**
     * Only push logs are kept; other analytics events can arrive alongside them.
     */
    private static List<Map<String, Object>> pushLogs() {
        return AnalyticsRoutes.received().stream().filter(log -> "TOY_PushLog".equals(log.get("type"))).collect(Collectors.toList());
    }
}
