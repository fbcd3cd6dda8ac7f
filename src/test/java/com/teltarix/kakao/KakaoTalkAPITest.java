package com.teltarix.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.KakaoRoutes;
import com.callalin.test.KakaoGame;
import com.callalin.test.SdkReset;
import com.teltarix.KGResult;
import com.teltarix.broker.InterfaceBrokerHandler;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JSONValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KakaoTalkAPITest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void thePlayerPostsToTheKakaoTalkProfileUploadsImagesAndAddsPlusFriends() throws Exception {
        Activity activity = (game = ExampleHost.startGame()).get();
        KakaoRoutes.Account ann = KakaoRoutes.addAccount("Ann");
        KakaoGame.signIn(activity, ann);

        // The exec params map reaches the feed as a JSON string.
        Map<String, String> exec = Collections.singletonMap("stage", "3");
        KGResult<String> feed = KakaoGame.call("postFeed", callback -> KakaoTalkAPI.postFeed("stage3", "Stage 3", "Cleared", "http://i/3.png", exec, null, null, callback));
        assertEquals("stage3", feed.getContent());
        assertEquals("{\"stage\":\"3\"}", ann.feeds.get("stage3").get("exec_params"));

        Map<String, String> images = Collections.singletonMap("small", "http://i/b.png");
        // Updating a badge that was never posted answers 404. After postBadge, the same update
        // succeeds.
        assertEquals(404, KakaoGame.<Void>call("updateBadge", callback -> KakaoTalkAPI.updateBadge("hero", "Hero", "", images, null, null, null, callback)).getCode());
        assertTrue(KakaoGame.<Void>call("postBadge", callback -> KakaoTalkAPI.postBadge("hero", "Hero", "", images, null, null, null, callback)).isSuccess());
        assertTrue(KakaoGame.<Void>call("updateBadge", callback -> KakaoTalkAPI.updateBadge("hero", "Hero II", "", images, null, null, null, callback)).isSuccess());
        assertEquals("Hero II", ann.badges.get("hero").get("title"));

        File file = new File(activity.getCacheDir(), "magazine.png");
        Files.write(file.toPath(), new byte[] {7, 8, 9});
        // The returned URL serves back the same bytes.
        String imageUrl = KakaoGame.<String>call("uploadKageImage", callback -> KakaoTalkAPI.uploadKageImage(KakaoTalkAPI.IMAGE_TYPE_MAGAZINE1, file, callback)).getContent();
        try (InputStream in = new URL(imageUrl).openStream()) {
            assertTrue(Arrays.equals(new byte[] {7, 8, 9}, in.readAllBytes()));
        }
        // The overload without a callback answers directly, and an empty image type is BAD_REQUEST
        // there. An unknown type such as "POSTER" comes back as 400 through the callback.
        assertEquals(KGResult.BAD_REQUEST, KakaoTalkAPI.uploadKageImage("", file).getCode());
        assertEquals(400, KakaoGame.<String>call("uploadKageImage", callback -> KakaoTalkAPI.uploadKageImage("POSTER", file, callback)).getCode());

        // requestAddPlusFriends answers directly and is called off the main thread. Only the
        // accepted id is recorded on the account.
        assertTrue(KakaoGame.offMain("requestAddPlusFriends", () -> KakaoTalkAPI.requestAddPlusFriends(Collections.singletonList("@examplegame"))).isSuccess());
        assertEquals(400, KakaoGame.offMain("requestAddPlusFriends", () -> KakaoTalkAPI.requestAddPlusFriends(Collections.singletonList("@other"))).getCode());
        assertEquals(Collections.singleton("@examplegame"), ann.plusFriends);

        // The engine's calls by URI.
        JSONObject answer = (JSONObject) JSONValue.parse(KakaoGame.offMain("the broker", () -> InterfaceBrokerHandler.requestInterface(
                "{\"uri\":\"Zinny://KakaoTalkAPI.postFeed\",\"params\":{\"feedId\":\"boss\",\"title\":\"Boss\",\"execParams\":{\"boss\":\"1\"}}}")));
        // The broker passes execParams through and answers with the feed id. uploadKageImage takes
        // the type by name and the file by path.
        assertEquals(Collections.singletonMap("feedId", "boss"), answer.get("content"));
        answer = (JSONObject) JSONValue.parse(KakaoGame.offMain("the broker", () -> InterfaceBrokerHandler.requestInterface(
                "{\"uri\":\"Zinny://KakaoTalkAPI.uploadKageImage\",\"params\":{\"imageType\":\"MAGAZINE2\",\"imagePath\":\"" + file.getPath() + "\"}}")));
        assertTrue(((Map<?, ?>) answer.get("content")).get("imageUrl").toString().contains("/kakao/kage/"));
    }
}
