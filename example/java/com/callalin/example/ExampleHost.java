package com.callalin.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.standin.SessionPushServer;
import com.callalin.standin.StandInAccounts;
import com.callalin.standin.StandInPlayBillingService;
import com.callalin.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The host's part of starting the game under Robolectric. Android creates the manifest's content
 * providers when the process starts; Robolectric does not, so the host creates them here before
 * the game's Activity starts.
 */
public final class ExampleHost {

    private ExampleHost() {}

    public static void startProcess() {
        Application application = RuntimeEnvironment.getApplication();
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : packageInfo.providers) {
                Class<? extends ContentProvider> providerClass = Class.forName(provider.name).asSubclass(ContentProvider.class);
                Robolectric.setupContentProvider(providerClass, provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The device's market app and its in-app billing service (a stand-in).
        Intent billing = new Intent(StandInPlayBillingService.BIND_ACTION).setPackage(StandInPlayBillingService.PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName(StandInPlayBillingService.PACKAGE, StandInPlayBillingService.class.getName()), new StandInPlayBillingService(application));
    }

    /**
     * Robolectric runs no other app's screens: the host hands the game the answer of the market's
     * purchase screen that the game opened last (its stand-in's extra "standin.result"; none when
     * the user cancelled), as Android would.
     */
    public static void answerMarketScreen(Activity game) {
        ShadowActivity activity = shadowOf(game);
        Intent screen;
        int requestCode;
        ShadowActivity.IntentForResult forResult = activity.getNextStartedActivityForResult();
        if (forResult != null) {
            screen = forResult.intent;
            requestCode = forResult.requestCode;
        } else {
            ShadowActivity.IntentSenderRequest request = activity.getLastIntentSenderRequest();
            request.send();
            screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            requestCode = request.requestCode;
        }
        Intent answer = screen.getParcelableExtra("standin.result");
        activity.callOnActivityResult(requestCode, answer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
    }

    /**
     * The host hands the game the answer of the outside service's sign-in screen that the game (or
     * the service's SDK in it) opened last: the account the user picks there (StandInAccounts), or
     * a cancel when none is picked.
     */
    public static void answerSignInScreen(Activity game) {
        ShadowActivity activity = shadowOf(game);
        Intent screen;
        int requestCode;
        ShadowActivity.IntentForResult forResult = activity.getNextStartedActivityForResult();
        if (forResult != null) {
            screen = forResult.intent;
            requestCode = forResult.requestCode;
        } else {
            ShadowActivity.IntentSenderRequest request = activity.getLastIntentSenderRequest();
            request.send();
            screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            requestCode = request.requestCode;
        }
        StandInAccounts service = StandInAccounts.of(screen.getStringExtra(StandInAccounts.EXTRA_SERVICE));
        StandInAccounts.Account account = service.answerSignIn();
        Intent answer = account == null ? new Intent() : new Intent().putExtra(StandInAccounts.EXTRA_ACCOUNT, account.id);
        activity.callOnActivityResult(requestCode, account != null || service.cancelAnswersOk() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
    }

    /**
     * Starts the game's (stand-in) servers and saves the game's config pointing at them, then the
     * process starts again with it, as the game's next launch would: Robolectric created the
     * Application with the manifest's settings alone.
     */
    public static void startServers() {
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new ExampleConfig(StandInServer.start().url(), SessionPushServer.startOnce().url()));
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Starts the game's servers and the process with the game's config and its providers, then the
     * game's Activity up to resumed.
     */
    public static ActivityController<ExampleGameActivity> startGame() {
        startServers();
        startProcess();
        return Robolectric.buildActivity(ExampleGameActivity.class).setup();
    }

    /**
     * The player leaves the game: the Activity stops, the process goes to the background (after
     * the delay androidx.lifecycle waits for), and the Activity is destroyed.
     */
    public static void stopGame(ActivityController<ExampleGameActivity> game) {
        game.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.destroy();
    }
}
