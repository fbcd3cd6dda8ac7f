package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.KakaoRoutes;
import com.callalin.standin.StandInServer;
import com.callalin.test.KakaoGame;
import com.callalin.test.SdkReset;
import com.kakao.network.StandInNetwork;
import com.teltarix.broker.InterfaceBrokerHandler;
import com.teltarix.core.CoreManager;
import com.teltarix.kakao.KakaoTalkAPI;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JSONValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KGKakaoStoryTest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        // The third test points the network at an address that cannot be reached. The setting is
        // static, so it is put back on a fresh server before the game stops.
        StandInNetwork.setServerUrl(StandInServer.start().url());
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    /**
     * The story's "file" value reads "4", the number of bytes written here.
     */
    private File picture(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "picture.png");
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
        return file;
    }

    @Test
    public void theKakaoPlayerPostsStoriesAlsoThroughTheBroker() throws Exception {
        Activity activity = (game = ExampleHost.startGame()).get();
        KakaoRoutes.Account ann = KakaoRoutes.addAccount("Ann");
        KakaoGame.signIn(activity, ann);

        // KakaoGame.call turns the callback into the result it delivers.
        KGResult<Boolean> storyUser = KakaoGame.call("isKakaoStoryUser", KGKakaoStory::isKakaoStoryUser);
        assertTrue(storyUser.isSuccess());
        assertTrue(storyUser.getContent());
        KGResult<Boolean> posted = KakaoGame.call("postStory", callback -> KGKakaoStory.postStory("levelup", "Level 10!", callback));
        assertTrue(posted.getContent());
        String picture = picture(activity).getPath();
        assertTrue(KakaoGame.<Void>call("postCustomStory", callback -> KGKakaoStory.postCustomStory(picture, "My castle", callback)).isSuccess());
        assertEquals(2, ann.stories.size());
        assertEquals("levelup", ann.stories.get(0).get("template_id"));
        assertEquals("My castle", ann.stories.get(1).get("content"));
        assertEquals("4", ann.stories.get(1).get("file"));

        // The engine's calls by URI, with JSON.
        JSONObject answer = (JSONObject) JSONValue.parse(KakaoGame.offMain("the broker", () ->
                InterfaceBrokerHandler.requestInterface("{\"uri\":\"Zinny://KakaoStory.postStory\",\"params\":{\"templateId\":\"raid\",\"content\":\"Won\"}}")));
        // The broker's JSON numbers come back as Long, so the code is compared with 200L.
        assertEquals(200L, answer.get("code"));
        assertEquals(Collections.singletonMap("result", true), answer.get("content"));
        assertEquals("Won", ann.stories.get(2).get("content"));
        answer = (JSONObject) JSONValue.parse(KakaoGame.offMain("the broker", () ->
                InterfaceBrokerHandler.requestInterface("{\"uri\":\"Zinny://KakaoStory.isKakaoStoryUser\"}")));
        assertEquals(Collections.singletonMap("isKakaoStoryUser", true), answer.get("content"));
    }

    @Test
    public void anAccountWithoutKakaoStoryIsNoStoryUserAndCannotPost() throws Exception {
        Activity activity = (game = ExampleHost.startGame()).get();
        KakaoRoutes.Account ben = KakaoRoutes.addAccount("Ben");
        ben.storyUser = false;
        KakaoGame.signIn(activity, ben);

        KGResult<Boolean> storyUser = KakaoGame.call("isKakaoStoryUser", KGKakaoStory::isKakaoStoryUser);
        assertTrue(storyUser.isSuccess());
        assertFalse(storyUser.getContent());
        String picture = picture(activity).getPath();
        // Both posts are refused with their own codes, and nothing reaches the account's stories.
        assertEquals(KGResult.NOT_KAKAOSTORY_USER, KakaoGame.<Void>call("postCustomStory", callback -> KGKakaoStory.postCustomStory(picture, "x", callback)).getCode());
        assertEquals(-601, KakaoGame.<Boolean>call("postStory", callback -> KGKakaoStory.postStory("t", "x", callback)).getCode());
        assertTrue(ben.stories.isEmpty());
    }

    @Test
    public void theCallsNeedASignedInKakaoPlayerAndReportExceptions() throws Exception {
        Activity activity = (game = ExampleHost.startGame()).get();
        // The session is started, but nobody signs in.
        KakaoGame.<Void>call("the session start", callback -> KGSession.start(activity, callback));

        // Nobody signed in.
        assertEquals(KGResult.NOT_AUTHORIZED, KakaoGame.<Boolean>call("isKakaoStoryUser", KGKakaoStory::isKakaoStoryUser).getCode());
        JSONObject answer = (JSONObject) JSONValue.parse(KakaoGame.offMain("the broker", () ->
                InterfaceBrokerHandler.requestInterface("{\"uri\":\"Zinny://KakaoStory.isKakaoStoryUser\"}")));
        // The broker reports the same code as the direct call. It is widened to long to match the
        // parsed JSON.
        assertEquals((long) KGResult.NOT_AUTHORIZED, answer.get("code"));

        // A player who signed in with another IDP than Kakao.
        JSONObject guest = (JSONObject) JSONValue.parse("{\"playerId\":\"g1\",\"idpProfile\":{\"idpCode\":\"guest\"}}");
        // The player is set directly on the core with an idpCode other than kakao. This reaches
        // the IDP check without a sign-in.
        CoreManager.getInstance().setLocalPlayer(new KGLocalPlayer(guest), "token");
        assertEquals(KGResult.IDP_MISMATCH, KakaoGame.<Boolean>call("isKakaoStoryUser", KGKakaoStory::isKakaoStoryUser).getCode());
        assertEquals(KGResult.IDP_MISMATCH, KakaoGame.<Boolean>call("postStory", callback -> KGKakaoStory.postStory("t", "x", callback)).getCode());
        assertEquals(KGResult.IDP_MISMATCH, KakaoGame.<Void>call("postCustomStory", callback -> KGKakaoStory.postCustomStory("p", "x", callback)).getCode());

        // The Kakao servers cannot be reached: the call's exception is 4001.
        StandInNetwork.setServerUrl("http://127.0.0.1:1");
        // The failed connection comes back as CLIENT_EXCEPTION rather than as an HTTP code.
        KGResult<String> feed = KakaoGame.call("postFeed", callback -> KakaoTalkAPI.postFeed("f", "t", "d", null, null, null, null, callback));
        assertEquals(KGResult.CLIENT_EXCEPTION, feed.getCode());
    }
}
