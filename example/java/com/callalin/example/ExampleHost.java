package com.callalin.example;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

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
    }

    /**
     * The game's settings (its servers at the local stand-in server) are saved, then the process
     * starts again with them, as the game's next launch would. Robolectric created the
     * Application with the manifest's settings alone.
     */
    public static void useGameSettings() {
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new ExampleGameConfig(StandInServer.start().url()));
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Starts the process with the game's settings and its providers, then the game's Activity up
     * to resumed.
     */
    public static ActivityController<ExampleGameActivity> startGame() {
        useGameSettings();
        startProcess();
        return Robolectric.buildActivity(ExampleGameActivity.class).setup();
    }

    /**
     * Takes the game's Activity down and lets the main thread run on for a second, as a device
     * would, so the process's lifecycle observers see the game go to the background.
     */
    public static void stopGame(ActivityController<ExampleGameActivity> game) {
        game.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.destroy();
    }
}
