package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.EnginePlugin;
import com.callalin.standin.StandInServer;
import com.callalin.test.SdkReset;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

import kr.co.callalin.npaccount.jnisupport.NXPUnreal;

@RunWith(RobolectricTestRunner.class)
public class NXPFcmMessagingServiceTest {

    private ActivityController<ExampleGameActivity> game;
    private NXPFcmMessagingService service;
    private Context context;

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
        context = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(NXPFcmMessagingService.class);
        // Calls recorded during start-up are drained, so later checks see only calls made by this
        // test.
        EnginePlugin.takeCalls();
    }

    @After
    public void tearDown() {
        // The test may already have stopped the game itself and set the field to null.
        if (game != null) {
            ExampleHost.stopGame(game);
        }
        SdkReset.afterTest();
    }

    /** A push as the push library hands it over: the data the push server sent. */
    static RemoteMessage push(String pushId, String title, String body, String meta, JsonObject extension) {
        Bundle data = new Bundle();
        data.putString("google.message_id", "msg-" + pushId);
        data.putString("pushId", pushId);
        data.putString("title", title);
        data.putString("body", body);
        data.putString("meta", meta);
        if (extension != null) {
            data.putString("extension", extension.toString());
        }
        return new RemoteMessage(data);
    }

    private List<Notification> tray() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aPushGoesToTheEngineWhileTheGameIsInFrontAndToTheTrayBehindIt() {
        // Foreground delivery is switched on for Unreal; Unity receives it either way in this
        // test.
        NXPUnreal.setEnableReceivePushNotificationForForeground(true);
        service.onMessageReceived(push("1", "Hello", "Come back", "{\"event\":7}", null));

        // Unity gets the raw meta string; Unreal gets JSON with the meta as an escaped string plus
        // the title and message.
        assertEquals("[NPAccount OnReceiveNotification {\"event\":7}]", UnityPlayer.sent.toString());
        assertEquals("[NXPUnreal.OnReceivePushNotification {\"meta\":\"{\\\"event\\\":7}\",\"title\":\"Hello\",\"message\":\"Come back\"}]",
                EnginePlugin.takeCalls().stream().filter(call -> call.startsWith("NXPUnreal.")).collect(Collectors.toList()).toString());
        // While the game is in front no notification is posted.
        assertTrue(tray().isEmpty());

        // Behind the game the push goes to the tray, in its style.
        ExampleHost.stopGame(game);
        // Null tells tearDown not to stop the game a second time.
        game = null;
        JsonObject bigText = new JsonObject();
        bigText.addProperty("extensionTitle", "Season 2");
        bigText.addProperty("extensionBody", "New maps, new heroes and a new league.");
        JsonObject image = new JsonObject();
        image.addProperty("contentType", 1);
        image.addProperty("thumbnail", StandInServer.start().url() + "/community/banner/push.png");
        // With no extension the push still uses BigTextStyle, with the body as the big text.
        service.onMessageReceived(push("2", "Hello", "Come back", "{}", null));
        // The extension's title and body replace the big title and big text.
        service.onMessageReceived(push("3", "Update", "Season 2 is here", "{}", bigText));
        service.onMessageReceived(push("4", "Gift", "A gift for you", "{}", image));

        List<Notification> tray = tray();
        // The tray keeps the three pushes in posting order.
        assertEquals(3, tray.size());
        Bundle normal = tray.get(0).extras;
        assertEquals("android.app.Notification$BigTextStyle", normal.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Hello|Come back|Come back", normal.getCharSequence(Notification.EXTRA_TITLE) + "|" + normal.getCharSequence(Notification.EXTRA_TEXT) + "|" + normal.getCharSequence(Notification.EXTRA_BIG_TEXT));
        Bundle expanded = tray.get(1).extras;
        assertEquals("Update|Season 2|New maps, new heroes and a new league.", expanded.getCharSequence(Notification.EXTRA_TITLE) + "|" + expanded.getCharSequence(Notification.EXTRA_TITLE_BIG) + "|" + expanded.getCharSequence(Notification.EXTRA_BIG_TEXT));
        Bundle picture = tray.get(2).extras;
        assertEquals("android.app.Notification$BigPictureStyle", picture.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(picture.getParcelable(Notification.EXTRA_PICTURE));
        // The Unity list still holds only the first push: pushes behind the game do not reach the
        // engine.
        assertEquals("[NPAccount OnReceiveNotification {\"event\":7}]", UnityPlayer.sent.toString());
        // A tap on a notification opens the game.
        Intent tap = shadowOf(tray.get(2).contentIntent).getSavedIntent();
        assertEquals(ExampleGameActivity.class.getName(), tap.getComponent().getClassName());
    }
}
