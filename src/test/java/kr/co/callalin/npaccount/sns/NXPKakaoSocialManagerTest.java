package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.KakaoRoutes;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;
import com.callalin.test.SignIn;
import com.teltarix.core.CoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import kr.co.callalin.npaccount.games.NXPGames;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;

@RunWith(RobolectricTestRunner.class)
public class NXPKakaoSocialManagerTest {

    private ActivityController<ExampleGameActivity> game;
    private Activity activity;
    private final NXPKakaoSocialManager kakao = NXPKakaoSocialManager.getInstance();

    @Before
    public void setUp() {
        activity = (game = ExampleHost.startGame()).get();
        // A player in Korea: the Kakao connection is offered.
        NXToyCommonPreferenceController.getInstance().setCountry("KR");
        // The Kakao session starts asynchronously. Calls made before CoreManager holds this
        // activity would run against no activity.
        kakao.startKakao(activity);
        Await.until("the Kakao session's start", () -> CoreManager.getInstance().getActivity() == activity);
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    /**
     * Turns a callback call into a blocking one: the setter is the listener, and the wait ends at
     * the first non-null answer. A listener answering null would wait until the timeout.
     */
    private static <T> T await(String what, Consumer<Consumer<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(result::set);
        Await.until(what, () -> result.get() != null);
        return result.get();
    }

    /** The player presses the button of the SDK's popup on screen. */
    private static void press(int button) {
        // The popup may appear after the call returns, so wait until one is showing. The latest
        // dialog is the one pressed.
        Await.until("the popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The player answers the Kakao SDK's own dialog. */
    private static void answer(int which) {
        // Only an AlertDialog counts, so an SDK popup still on top does not end the wait.
        Await.until("the Kakao dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /**
     * The account is signed into KakaoTalk before connecting. The connection answers only after
     * the SDK's confirmation popup is accepted.
     */
    private NXPKakaoConnectionResult connectAfterThePopup(KakaoRoutes.Account account) {
        KakaoRoutes.signInKakaoTalk(account);
        AtomicReference<NXPKakaoConnectionResult> connected = new AtomicReference<>();
        kakao.connect(activity, connected::set);
        press(R.id.alert_btn_positive);
        Await.until("the connection", () -> connected.get() != null);
        return connected.get();
    }

    @Test
    public void theUserConnectsKakaoAndGetsProfileFriendsInvitationsAndSettingsThenDisconnects() {
        // Ben plays on another account and told the game about his knight.
        long benNpsn = SignIn.newUser();
        // Ben's user is the one signed in here, so the meta info is stored under his npsn.
        NXPGameMetaInfoResult stored = await("the meta info", done -> NXPGames.getInstance().setMetaInfo(activity, "w1", "knight",
                Collections.singletonMap("level", "30"), done::accept));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), stored.errorCode);
        // Ben is added as a player and linked to a game user, so he appears among friends. Cid is
        // only an account, so he is only invitable.
        KakaoRoutes.Account ben = KakaoRoutes.addPlayer("Ben");
        KakaoRoutes.link(benNpsn, ben);

        // Signing in again makes this new user the one every call below acts for.
        long npsn = SignIn.newUser();
        KakaoRoutes.Account ann = KakaoRoutes.addAccount("Ann");
        KakaoRoutes.Account cid = KakaoRoutes.addAccount("Cid");
        KakaoRoutes.befriend(ann, ben);
        KakaoRoutes.befriend(ann, cid);
        assertFalse(await("the status", (Consumer<NXPKakaoConnectionStatusResult> done) -> kakao.getConnectionStatus(activity, done::accept)).result.isConnected);

        NXPKakaoConnectionResult connected = connectAfterThePopup(ann);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), connected.errorCode);
        // The connection belongs to the user signed in last, not to Ben.
        assertEquals(npsn, connected.result.npsn);
        assertEquals(ann.playerId, connected.result.playerId);
        assertEquals(ann, KakaoRoutes.linkedAccount(npsn));
        assertTrue(await("the status", (Consumer<NXPKakaoConnectionStatusResult> done) -> kakao.getConnectionStatus(activity, done::accept)).result.isConnected);

        NXPKakaoUserInfoResult info = await("the profile", done -> kakao.getUserInfo(activity, done::accept));
        assertEquals("Ann", info.result.nickname);
        assertEquals(npsn, info.result.npsn);

        NXPKakaoFriendsResult friends = await("the friends", done -> kakao.getFriends(activity, done::accept));
        assertEquals(1, friends.result.friends.size());
        assertEquals(benNpsn, friends.result.friends.get(0).npsn);
        // Each friend carries the meta info stored under their npsn, here the level Ben set for
        // w1.
        assertEquals("30", friends.result.friends.get(0).metaList.get(0).meta.get("level"));
        // Ben already plays, so only Cid is invitable and totalCount is 1.
        NXPKakaoFriendsResult invitable = await("the invitable friends", done -> kakao.getInvitableFriends(activity, 0, 10, done::accept));
        assertEquals(1, invitable.result.totalCount);
        assertEquals(cid.memberKey, invitable.result.friends.get(0).memberKey);
        NXToyResult invited = await("the invitation", done -> kakao.sendInviteMessage(activity, cid.memberKey, "invite", Collections.singletonMap("from", "Ann"), done::accept));
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), invited.errorCode);
        assertEquals(1, cid.invitationsReceived.size());

        AtomicReference<NXPKakaoMessageSettingsResult> settings = new AtomicReference<>();
        kakao.showKakaoMessageSettings(activity, settings::set);
        // The negative answer in Kakao's own dialog turns messages off, both in the result and on
        // Ann's account.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Await.until("the message setting", () -> settings.get() != null);
        assertFalse(settings.get().result.isAllowedMessage);
        assertFalse(ann.allowedMessage);

        AtomicReference<NXToyResult> disconnected = new AtomicReference<>();
        kakao.disconnect(activity, disconnected::set);
        // Disconnecting asks for confirmation too. The link stays until the positive button is
        // pressed.
        press(R.id.alert_btn_positive);
        Await.until("the disconnection", () -> disconnected.get() != null);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), disconnected.get().errorCode);
        assertNull(KakaoRoutes.linkedAccount(npsn));
        assertFalse(await("the status", (Consumer<NXPKakaoConnectionStatusResult> done) -> kakao.getConnectionStatus(activity, done::accept)).result.isConnected);
    }

    @Test
    public void theConnectedPlayerCreatesJoinsUsesAndLeavesGuildChats() {
        long npsn = SignIn.newUser();
        KakaoRoutes.Account ann = KakaoRoutes.addAccount("Ann");
        connectAfterThePopup(ann);

        // The first chat asks for the nickname, then (the Kakao account has not agreed yet) for the
        // guild-chat agreement.
        AtomicReference<NXToyResult> created = new AtomicReference<>();
        // Two prompts must be answered in this order: the SDK's nickname popup, then Kakao's
        // agreement dialog.
        kakao.createGuildChat(activity, "g1", "Knights", "AnnK", "w1", null, "Our guild", null, created::set);
        press(R.id.alert_btn_positive);
        answer(DialogInterface.BUTTON_POSITIVE);
        Await.until("the chat", () -> created.get() != null);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), created.get().errorCode);
        assertTrue(ann.guildChatAgreed);
        KakaoRoutes.GuildChat chat = KakaoRoutes.guildChat("g1");
        assertEquals("AnnK", chat.members.get(npsn));

        assertEquals(0, this.<NXToyResult>await("the feed", done -> kakao.sendGuildChatFeedMessage(activity, "g1", "Hello", null, "w1", done::accept)).errorCode);
        assertEquals(0, this.<NXToyResult>await("the profile", done -> kakao.updateGuildChatProfile(activity, "g1", "Ann2", "w1", null, done::accept)).errorCode);
        assertEquals(0, this.<NXToyResult>await("the template", done -> kakao.sendGuildChatTemplateMessage(activity, "g1", "raid",
                Collections.singletonMap("boss", "dragon"), "w1", done::accept)).errorCode);
        // Messages are recorded as sender and text. After the profile update the sender reads
        // Ann2, and the template shows its arguments as JSON.
        assertEquals("[AnnK: Hello, Ann2: raid {\"boss\":\"dragon\"}]", chat.messages.toString());
        // Removing user "1" from g1 answers INVALID_ARGS rather than success.
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), this.<NXToyResult>await("the removal", done -> kakao.removeGuildChatUser(activity, "1", "g1", "w1", done::accept)).errorCode);

        // Another guild's chat: joined (no popups the second time) and left.
        KakaoRoutes.GuildChat other = KakaoRoutes.addGuildChat("g2", 42, "Owner");
        // No popups are pressed here, because the nickname and agreement were settled when g1 was
        // created.
        assertEquals(0, this.<NXToyResult>await("the join", done -> kakao.joinGuildChat(activity, "g2", "AnnK", "w1", null, done::accept)).errorCode);
        assertEquals("AnnK", other.members.get(npsn));
        assertEquals(0, this.<NXToyResult>await("the leave", done -> kakao.leaveGuildChat(activity, "g2", "w1", done::accept)).errorCode);
        assertFalse(other.members.containsKey(npsn));

        // Once deleted, g1 is no longer known to KakaoRoutes.
        assertEquals(0, this.<NXToyResult>await("the deletion", done -> kakao.deleteGuildChat(activity, "g1", "w1", done::accept)).errorCode);
        assertNull(KakaoRoutes.guildChat("g1"));
    }

    @Test
    public void aGuestCannotConnectAndAKakaoAccountOfAnotherUserAsksToReconnect() {
        SignIn.newUser();
        // Marking the session as guest is enough for connect to refuse at once, without showing
        // any popup.
        NXToySessionManager.getInstance().getSession().setType(NXToyLoginType.LoginTypeGuest.getValue());
        assertEquals(NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode(),
                this.<NXPKakaoConnectionResult>await("the guest's connection", done -> kakao.connect(activity, done::accept)).errorCode);

        // Ann's Kakao account is connected to another user: the player is asked; cancel leaves
        // Kakao signed out and the link where it was.
        KakaoRoutes.Account ann = KakaoRoutes.addPlayer("Ann");
        // User 7 holds Ann's Kakao link before the next user signs in.
        KakaoRoutes.link(7, ann);
        SignIn.newUser();
        KakaoRoutes.signInKakaoTalk(ann);
        AtomicReference<NXPKakaoConnectionResult> connected = new AtomicReference<>();
        kakao.connect(activity, connected::set);
        press(R.id.alert_btn_positive);
        // Two shown dialogs means both the connection popup and the reconnect popup have been
        // shown. The latest one is pressed next.
        Await.until("the reconnect popup", () -> ShadowDialog.getShownDialogs().size() == 2);
        press(R.id.alert_btn_negative);
        Await.until("the connection", () -> connected.get() != null);
        assertEquals(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(), connected.get().errorCode);
        // Cancelling leaves the link on user 7.
        assertEquals(ann, KakaoRoutes.linkedAccount(7));
    }
}
