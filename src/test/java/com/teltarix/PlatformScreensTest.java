package com.teltarix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.KakaoRoutes;
import com.callalin.test.Await;
import com.callalin.test.KakaoGame;
import com.callalin.test.SdkReset;
import com.teltarix.auth.view.LoginIDPListFragment;
import com.teltarix.auth.view.LoginUIManager;
import com.teltarix.promotion.KGPromotionData;
import com.teltarix.promotion.share.ScreenShotDialog;
import com.teltarix.promotion.share.ScreenShotDialogFragment;
import com.teltarix.promotion.view.StartingPromotionFragment;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JSONValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PlatformScreensTest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    private static final class IdpListener implements LoginIDPListFragment.LoginIDPListListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onUserCanceled() {
            events.add("canceled");
        }

        @Override
        public void onSelectIdp(String idpCode) {
            events.add(idpCode);
        }
    }

    private static String name(ViewGroup list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.kakao_game_login_idp_item_name)).getText().toString();
    }

    @Test
    public void theIdpListOpensThroughItsShowAndReportsTheChoiceOrTheCancel() {
        Activity activity = (game = ExampleHost.startGame()).get();
        KakaoGame.<Void>call("the session start", callback -> KGSession.start(activity, callback));

        IdpListener listener = new IdpListener();
        LoginIDPListFragment login = LoginIDPListFragment.newInstance(Arrays.asList("kakao", "google", "guest"), LoginUIManager.RequestType.LOGIN);
        login.setCallbackListener(listener);
        login.show(activity.getFragmentManager(), "idp");
        shadowOf(getMainLooper()).idle();
        Dialog dialog = login.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sign in", ((TextView) dialog.findViewById(R.id.kakao_game_login_title)).getText().toString());
        ViewGroup list = dialog.findViewById(R.id.kakao_game_login_idp_list);
        assertEquals(Arrays.asList("Sign in with Kakao", "Sign in with Google", "Play as a guest"), Arrays.asList(name(list, 0), name(list, 1), name(list, 2)));
        list.getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("guest"), listener.events);
        assertFalse(login.isAdded());

        LoginIDPListFragment connect = LoginIDPListFragment.newInstance(Collections.singletonList("kakao"), LoginUIManager.RequestType.CONNECT);
        connect.setCallbackListener(listener);
        connect.show(activity.getFragmentManager(), "idp");
        shadowOf(getMainLooper()).idle();
        dialog = connect.getDialog();
        assertEquals("Connect an account", ((TextView) dialog.findViewById(R.id.kakao_game_login_title)).getText().toString());
        assertEquals("Connect with Kakao", name(dialog.findViewById(R.id.kakao_game_login_idp_list), 0));
        dialog.findViewById(R.id.kakao_game_login_close).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("guest", "canceled"), listener.events);
        assertFalse(connect.isAdded());

        // One press of Back cancels once.
        LoginIDPListFragment back = LoginIDPListFragment.newInstance(Collections.singletonList("kakao"), LoginUIManager.RequestType.LOGIN);
        back.setCallbackListener(listener);
        back.show(activity.getFragmentManager(), "idp");
        shadowOf(getMainLooper()).idle();
        back.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("guest", "canceled", "canceled"), listener.events);
        assertFalse(back.isAdded());
    }

    @Test
    public void theScreenshotReopensWithItsNewSettingAndIsShared() throws Exception {
        Activity activity = (game = ExampleHost.startGame()).get();
        KakaoGame.<Void>call("the session start", callback -> KGSession.start(activity, callback));

        AtomicReference<KGResult<Void>> result = new AtomicReference<>();
        activity.getFragmentManager().beginTransaction().add(ScreenShotDialogFragment.newInstance(activity, false, result::set), "shot").commit();
        shadowOf(getMainLooper()).idle();
        ScreenShotDialog dialog = (ScreenShotDialog) ((ScreenShotDialogFragment) activity.getFragmentManager().findFragmentByTag("shot")).getDialog();
        assertTrue(dialog.isShowing());
        assertFalse(dialog.isCrop());

        // Crop: the dialog is shown again with the game's content only.
        dialog.findViewById(R.id.kakao_game_screenshot_crop).performClick();
        Await.until("the dialog again", () -> activity.getFragmentManager().findFragmentByTag("screenshot_dialog_fragment") != null);
        ScreenShotDialog again = (ScreenShotDialog) ((ScreenShotDialogFragment) activity.getFragmentManager().findFragmentByTag("screenshot_dialog_fragment")).getDialog();
        assertTrue(again.isCrop());
        assertEquals(null, result.get());

        again.findViewById(R.id.kakao_game_screenshot_share).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(String.valueOf(result.get()), result.get().isSuccess());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.callalin.npaccount.screenshots/screenshots/screenshot.png", picture.toString());
        assertTrue(activity.getContentResolver().openInputStream(picture).read() >= 0);

        // Turning the device recreates the game's Activity with the open dialog: the game goes on, the dialog reports closed.
        activity.getFragmentManager().beginTransaction().add(ScreenShotDialogFragment.newInstance(activity, false, true, false, result::set), "cropped").commit();
        shadowOf(getMainLooper()).idle();
        Activity turned = game.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertFalse(turned.isFinishing());
        assertEquals(9001, result.get().getCode());
    }

    private static final class PromotionListener implements StartingPromotionFragment.StartingPromotionDialogListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onDismiss() {
            events.add("dismiss");
        }

        @Override
        public void onCheckClicked() {
            events.add("check");
        }

        @Override
        public void onImageLinkClicked(String url) {
            events.add(url);
        }
    }

    private StartingPromotionFragment showPromotion(Activity activity, String applyType, PromotionListener listener) {
        KGPromotionData promotion = new KGPromotionData((JSONObject) JSONValue.parse(KakaoRoutes.addPromotion(applyType, "https://example.com/event")));
        StartingPromotionFragment fragment = StartingPromotionFragment.newInstance(promotion);
        fragment.setCallbackListener(listener);
        fragment.show(activity.getFragmentManager(), "promotion");
        shadowOf(getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void theStartingPromotionIsAppliedOnClickOrOnShowAndReportsItsCallbacks() {
        Activity activity = (game = ExampleHost.startGame()).get();
        KakaoRoutes.Account ann = KakaoRoutes.addAccount("Ann");
        KakaoGame.signIn(activity, ann);

        PromotionListener listener = new PromotionListener();
        StartingPromotionFragment click = showPromotion(activity, "CLICK", listener);
        ImageView image = click.getDialog().findViewById(R.id.zinny_sdk_promotion_start_popup_image);
        Await.until("the promotion's image", image::hasOnClickListeners);
        image.performClick();
        Await.until("the link", () -> !listener.events.isEmpty());
        assertEquals(Collections.singletonList("https://example.com/event"), listener.events);
        assertTrue(ann.promotionsApplied.get(0).endsWith(":CLICK"));
        assertFalse(click.isAdded());

        StartingPromotionFragment show = showPromotion(activity, "SHOW", listener);
        Await.until("the promotion applied on show", () -> ann.promotionsApplied.size() == 2);
        assertTrue(ann.promotionsApplied.get(1).endsWith(":SHOW"));
        show.getDialog().findViewById(R.id.zinny_sdk_promotion_start_popup_check).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("check", listener.events.get(1));
        assertFalse(show.isAdded());
    }
}
