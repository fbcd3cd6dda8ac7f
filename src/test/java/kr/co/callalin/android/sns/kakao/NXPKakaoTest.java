package kr.co.callalin.android.sns.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.KakaoRoutes;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.auth.NXPProviderManager;

@RunWith(RobolectricTestRunner.class)
public class NXPKakaoTest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    /** The provider's answer. */
    static final class Answer implements NPAuthListener {
        /**
         * Null until onResult runs, so a null code means the provider has not answered yet.
         */
        Integer code;
        Bundle data;

        @Override
        public void onResult(int code, String message, Bundle data) {
            this.code = code;
            this.data = data;
        }

        /**
         * Hands a fresh Answer to the call and blocks until a code arrives; data is read only
         * after that.
         */
        static Answer await(String what, java.util.function.Consumer<Answer> call) {
            Answer answer = new Answer();
            call.accept(answer);
            Await.until(what, () -> answer.code != null);
            return answer;
        }
    }

    @Test
    public void kakaoSignsInTheDevicesKakaoTalkAccountAndAnswersItsProfileAndFriends() {
        Activity activity = (game = ExampleHost.startGame()).get();
        NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        KakaoRoutes.Account ann = KakaoRoutes.addAccount("Ann");
        // Ben is added as a player and Cid only as an account, and the friend list later holds Ben
        // alone.
        KakaoRoutes.Account ben = KakaoRoutes.addPlayer("Ben");
        KakaoRoutes.befriend(ann, ben);
        KakaoRoutes.befriend(ann, KakaoRoutes.addAccount("Cid"));

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), (int) Answer.await("initialize", answer -> kakao.initialize(activity, answer)).code);
        // With no account, the KakaoTalk sign-in closes empty, so login answers
        // KAKAO_LOGIN_CANCELED and stays disconnected.
        KakaoRoutes.signInKakaoTalk(null);
        assertEquals(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(), (int) Answer.await("a closed sign-in", answer -> kakao.login(activity, answer)).code);
        assertFalse(kakao.isConnected());

        KakaoRoutes.signInKakaoTalk(ann);
        Bundle login = Answer.await("the sign-in", answer -> kakao.login(activity, answer)).data;
        assertEquals(ann.playerId, login.getString("KEY_ID"));
        assertEquals(ann.memberKey, login.getString(NXPKakao.KEY_MEMBER_KEY));
        // The access token in the answer maps back to Ann's account.
        assertEquals(ann, KakaoRoutes.accountOfPlatformToken(login.getString("KEY_ACCESSTOKEN")));
        assertTrue(kakao.isConnected());

        Bundle profile = Answer.await("the profile", answer -> kakao.getUserInfo(activity, answer)).data;
        assertEquals("Ann", profile.getString("KEY_PERSON_NAME"));
        assertEquals(2, profile.getInt(NXPKakao.KEY_REMAINING_INVITE_COUNT));
        ArrayList<Bundle> friends = Answer.await("the friends", answer -> kakao.getFriends(activity, answer)).data.getParcelableArrayList(NXPKakao.KEY_FRIEND_LIST);
        assertEquals(1, friends.size());
        assertEquals(ben.playerId, friends.get(0).getString("KEY_ID"));
        assertEquals("Ben", friends.get(0).getString("KEY_PERSON_NAME"));

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), (int) Answer.await("the sign-out", answer -> kakao.logout(activity, answer)).code);
        assertFalse(kakao.isConnected());
        // After logout, calls that need the account answer KAKAO_NOT_CONNECTED instead of data.
        assertEquals(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), (int) Answer.await("the profile", answer -> kakao.getUserInfo(activity, answer)).code);
    }
}
