package kr.co.callalin.npaccount.gcm.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.callalin.npaccount.R;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test builds a message straight from a bundle, as a push delivery would hand it over.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPNotificationMessageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SdkReset.afterTest();
    }

    /**
     * Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException on the last
     * key.
     */
    private static Bundle data(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void aLocalPushKeepsItsTextAndIdUnderItsOwnKeysAndABadMetaIsNoMeta() {
        // A local push takes its text from "message" and its id from "notificationID"; the remote
        // "body" is ignored.
        NXPNotificationMessage local = new NXPNotificationMessage(context, data("isLocalPush", "true", "title", "Energy",
                "message", "Your energy is full", "body", "(remote text)", "notificationID", "12", "meta", "{\"force\":true,\"stage\":3}"));
        assertEquals("Energy|Your energy is full|12", local.subject + "|" + local.body + "|" + local.pushId);
        assertTrue(local.isForce);
        assertEquals(3, local.metaMap.get("stage"));
        assertNull(local.buttonInfoList);
        assertEquals(NXPNotificationStyleInfo.StyleType.Normal, local.styleInfo.styleType);
        // The game's notification icon from the manifest.
        assertEquals(R.drawable.nxp_notification_icon, local.iconResource);

        // A remote push takes its text from "body" and its id from "pushId"; meta that is not JSON
        // gives an empty map and no force.
        NXPNotificationMessage remote = new NXPNotificationMessage(context, data("title", "Hi", "body", "Remote", "pushId", "p1", "meta", "not json"));
        assertEquals("Remote|p1", remote.body + "|" + remote.pushId);
        assertTrue(remote.metaMap.isEmpty());
        assertFalse(remote.isForce);
    }

    @Test
    public void theExtensionIsReadEvenEscapedWithItsStyleAndButtons() {
        // The quotes are backslash-escaped inside the string, and the message still parses it as
        // JSON.
        String extension = "{\\\"contentType\\\":9,\\\"extensionBody\\\":\\\"More\\\",\\\"platform\\\":2,\\\"thumbnail\\\":\\\"https://img.example/a.png\\\","
                + "\\\"buttons\\\":[{\\\"name\\\":\\\"Go\\\",\\\"action\\\":1,\\\"actionType\\\":4,\\\"urls\\\":{\\\"playUrl\\\":\\\"game://go\\\",\\\"oneUrl\\\":\\\"game://one\\\"}},"
                + "\\\"not a button\\\",{\\\"name\\\":\\\"Odd\\\",\\\"action\\\":77}]}";
        NXPNotificationMessage message = new NXPNotificationMessage(context, data("title", "T", "body", "B", "extension", extension));

        // An unknown content type keeps the normal style.
        assertEquals(NXPNotificationStyleInfo.StyleType.Normal, message.styleInfo.styleType);
        assertEquals("More|2|https://img.example/a.png", message.bigContentText + "|" + message.platform + "|" + message.bigPictureImageInfo.imgUrl);
        // The entry that is no object is skipped; the buttons keep their places in the array.
        assertEquals(2, message.buttonInfoList.size());
        NXPNotificationButtonInfo go = message.buttonInfoList.get(0);
        // Action 1 reads as DeepLink and actionType 4 as COMMUNITY, and the url comes from
        // "playUrl", not "oneUrl".
        assertEquals("Go 0 DeepLink COMMUNITY game://go", go.name + " " + go.index + " " + go.actionInfo.action + " " + go.actionInfo.actionType + " " + go.actionInfo.url);
        NXPNotificationButtonInfo odd = message.buttonInfoList.get(1);
        // Index 2 counts the skipped entry; action 77 is NotDefined, and with no urls the url is
        // empty.
        assertEquals("Odd 2 NotDefined NotDefined ", odd.name + " " + odd.index + " " + odd.actionInfo.action + " " + odd.actionInfo.actionType + " " + odd.actionInfo.url);
    }
}
