package com.kakao.gameshop.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.KakaoRoutes;
import com.callalin.standin.StandInServer;
import com.callalin.test.KakaoGame;
import com.callalin.test.SdkReset;
import com.callalin.test.StandInBrowser;
import com.kakao.auth.Session;
import com.teltarix.KGLocalPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInBrowser.class)
public class KakaoPaymentActivityTest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void thePaymentPageReturnsTheOrderAndTheHistoryShowsIt() {
        Activity activity = (game = ExampleHost.startGame()).get();
        KakaoRoutes.Account ann = KakaoRoutes.addAccount("Ann");
        KakaoGame.signIn(activity, ann);
        KakaoRoutes.addShopItem("gem100", "100 Gems", 1200);
        String accessToken = Session.getCurrentSession().getAccessToken();

        activity.startActivityForResult(new Intent(activity, KakaoPaymentActivity.class)
                .putExtra("app_key", "examplegame")
                .putExtra("access_token", accessToken)
                .putExtra("item_code", "gem100")
                .putExtra("developer_payload", "order-7")
                .putExtra("phase", "production")
                .putExtra("service_code", "shop")
                .putExtra("player_id", KGLocalPlayer.getCurrentPlayer().getPlayerId()), 7);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        KakaoPaymentActivity payment = Robolectric.buildActivity(KakaoPaymentActivity.class, started).setup().get();
        StandInBrowser browser = Shadow.extract((WebView) payment.findViewById(R.id.payment_webview));
        assertTrue(browser.getPage(), browser.getPage().contains("100 Gems"));

        browser.click("pay");
        assertTrue(browser.getPage(), browser.getPage().contains("Payment complete"));
        payment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(payment.isFinishing());
        assertEquals(86, shadowOf(payment).getResultCode());
        Intent order = shadowOf(payment).getResultIntent();
        KakaoRoutes.Order paid = KakaoRoutes.order(order.getStringExtra("order_id"));
        assertEquals(paid.orderToken, order.getStringExtra("order_token"));
        assertEquals("gem100", order.getStringExtra("item_code"));
        assertEquals("order-7", order.getStringExtra("developer_Payload"));
        assertEquals(paid.approvalTime, order.getStringExtra("approval_time"));

        KakaoPaymentListActivity history = Robolectric.buildActivity(KakaoPaymentListActivity.class,
                new Intent().putExtra("access_token", accessToken)).setup().get();
        StandInBrowser list = Shadow.extract((WebView) history.findViewById(R.id.payment_list_webview));
        assertTrue(list.getPage(), list.getPage().contains("<li>" + paid.orderId + " 100 Gems</li>"));
        assertEquals(View.GONE, history.findViewById(R.id.payment_list_progress).getVisibility());
        history.findViewById(R.id.payment_list_right_close_button).performClick();
        assertTrue(history.isFinishing());
    }

    @Test
    public void closingThePaymentBeforeItCompletesFails() {
        Activity activity = (game = ExampleHost.startGame()).get();
        KakaoGame.signIn(activity, KakaoRoutes.addAccount("Ben"));
        KakaoRoutes.addShopItem("gem100", "100 Gems", 1200);

        KakaoPaymentActivity payment = Robolectric.buildActivity(KakaoPaymentActivity.class, new Intent()
                .putExtra("app_key", "examplegame")
                .putExtra("access_token", Session.getCurrentSession().getAccessToken())
                .putExtra("item_code", "gem100")
                .putExtra("developer_payload", "order-8")).setup().get();
        payment.findViewById(R.id.right_close_button).performClick();
        assertEquals(87, shadowOf(payment).getResultCode());
    }

    @Test
    public void anInstallerThatThePageLinksIsFetchedAgainAndOffered() throws IOException {
        Activity activity = (game = ExampleHost.startGame()).get();
        KakaoGame.signIn(activity, KakaoRoutes.addAccount("Cal"));
        KakaoRoutes.addShopItem("gem100", "100 Gems", 1200);
        byte[] installer = "installer 2".getBytes(StandardCharsets.UTF_8);
        StandInServer.start().route("/installer.example/", exchange ->
                StandInServer.respond(exchange, 200, "application/vnd.android.package-archive", installer));
        File earlier = new File(activity.getExternalCacheDir(), "v3mobile.apk");
        Files.write(earlier.toPath(), "installer 1".getBytes(StandardCharsets.UTF_8));

        KakaoPaymentActivity payment = Robolectric.buildActivity(KakaoPaymentActivity.class, new Intent()
                .putExtra("app_key", "examplegame")
                .putExtra("access_token", Session.getCurrentSession().getAccessToken())
                .putExtra("item_code", "gem100")
                .putExtra("developer_payload", "order-9")).setup().get();
        WebView page = payment.findViewById(R.id.payment_webview);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://installer.example/v3mobile.apk");
        ExampleHost.runUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);

        Intent install = shadowOf(payment).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertArrayEquals(installer, Files.readAllBytes(earlier.toPath()));
    }
}
