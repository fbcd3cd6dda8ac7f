package com.callalin.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.standin.SessionPushServer;
import com.callalin.standin.StandInAccounts;
import com.callalin.standin.StandInPlayBillingService;
import com.callalin.standin.StandInServer;
import com.kakao.network.StandInNetwork;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import kr.co.callalin.npaccount.services.NXPService;

/**
 * The host's part of starting the game under Robolectric. Android creates the manifest's content
 * providers when the process starts; Robolectric does not, so the host creates them here before
 * the game's Activity starts. Nor does Robolectric run the manifest's services: the host does it
 * for them (see {@link #runUntil}).
 */
public final class ExampleHost {

    /**
     * Maps each manifest service to the controller of its current instance. offerService replaces
     * the entry after that instance is destroyed.
     */
    private static final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Components whose current instance has had create(). The next start command creates any
     * component not in this set.
     */
    private static final Set<ComponentName> createdServices = new HashSet<>();
    /**
     * The start id of each component's latest start command. stopSelf(id) is compared with it.
     */
    private static final Map<ComponentName, Integer> lastStartIds = new HashMap<>();
    /**
     * One counter for all services that is never reset, so every start id is unique. The first id
     * is 1.
     */
    private static int startId;

    private ExampleHost() {}

    public static void startProcess() {
        Application application = RuntimeEnvironment.getApplication();
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
            // Providers must exist before the Activity starts, just as Android creates them at
            // process start.
            for (ProviderInfo provider : packageInfo.providers) {
                Class<? extends ContentProvider> providerClass = Class.forName(provider.name).asSubclass(ContentProvider.class);
                Robolectric.buildContentProvider(providerClass).create(provider);
            }
            // Cleared before re-offering so that a second startProcess begins from fresh service
            // instances.
            services.clear();
            createdServices.clear();
            for (ServiceInfo service : packageInfo.services) {
                offerService(new ComponentName(service.packageName, service.name));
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
     * The screen the game opened last for a result: an activity started for one, or one that a
     * pending intent (an IntentSender) starts, which the host sends as Android would.
     */
    private static ShadowActivity.IntentForResult lastScreenForResult(ShadowActivity activity) {
        // An activity started for a result takes precedence. Taking it also consumes it, so the
        // next call sees the one after.
        ShadowActivity.IntentForResult forResult = activity.getNextStartedActivityForResult();
        if (forResult != null) {
            return forResult;
        }
        ShadowActivity.IntentSenderRequest request = activity.getLastIntentSenderRequest();
        // Sending the request starts its activity, which is then read as the application's next
        // started activity.
        request.send();
        return new ShadowActivity.IntentForResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), request.requestCode, null);
    }

    /**
     * Robolectric runs no other app's screens: the host hands the game the answer of the market's
     * purchase screen that the game opened last (its stand-in's extra "standin.result"; none when
     * the user cancelled), as Android would.
     */
    public static void answerMarketScreen(Activity game) {
        ShadowActivity activity = shadowOf(game);
        ShadowActivity.IntentForResult opened = lastScreenForResult(activity);
        Intent screen = opened.intent;
        int requestCode = opened.requestCode;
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
        ShadowActivity.IntentForResult opened = lastScreenForResult(activity);
        Intent screen = opened.intent;
        int requestCode = opened.requestCode;
        StandInAccounts service = StandInAccounts.of(screen.getStringExtra(StandInAccounts.EXTRA_SERVICE));
        StandInAccounts.Account account = service.answerSignIn();
        // A cancel still returns an empty Intent, so the game gets data that is not null.
        Intent answer = account == null ? new Intent() : new Intent().putExtra(StandInAccounts.EXTRA_ACCOUNT, account.id);
        // For a service whose cancelAnswersOk() is true, a cancel is reported as RESULT_OK with no
        // account extra.
        activity.callOnActivityResult(requestCode, account != null || service.cancelAnswersOk() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
    }

    /**
     * Starts the game's (stand-in) servers and saves the game's config pointing at them, then the
     * process starts again with it, as the game's next launch would: Robolectric created the
     * Application with the manifest's settings alone.
     */
    public static void startServers() {
        // The config must be saved before onCreate runs again below, or the SDK keeps the
        // manifest-only settings.
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new ExampleConfig(StandInServer.start().url(), SessionPushServer.startOnce().url()));
        // The device's id, which Robolectric's device lacks (the SDK's uuid2; sign-ins send it).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-id");
        // The Kakao SDK (a stand-in) reaches the Kakao servers at the stand-in server.
        StandInNetwork.setServerUrl(StandInServer.start().url());
        // Runs the Application's onCreate a second time, so the SDK reads the saved config as at a
        // new launch.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Starts the game's servers and the process with the game's config and its providers, then the
     * game's Activity up to resumed.
     */
    public static ActivityController<ExampleGameActivity> startGame() {
        // The order matters: servers and config first, then the providers, then the Activity that
        // uses them.
        startServers();
        startProcess();
        // The engine loads its native plug-in (the JNI bridges' native side, a stand-in).
        System.loadLibrary("engineplugin");
        return Robolectric.buildActivity(ExampleGameActivity.class).setup();
    }

    /**
     * The game's start-up call (enter-toy), before the player signs in: the SDK stores the
     * service's settings from the answer (the ending banner, the plate, Eve's domain).
     */
    public static void enterToy(Activity game) {
        AtomicBoolean entered = new AtomicBoolean();
        // The callback only sets a flag. runUntil drives the main looper and the services until it
        // is set.
        NXPService.getInstance().enterToy(game, result -> entered.set(true));
        runUntil(entered::get);
    }

    /**
     * The player leaves the game: the Activity stops, the process goes to the background (after
     * the delay androidx.lifecycle waits for), and the Activity is destroyed.
     */
    public static void stopGame(ActivityController<ExampleGameActivity> game) {
        game.pause().stop();
        // Advances the looper clock by 1 s, enough to pass the background delay before the
        // Activity is destroyed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.destroy();
    }

    /**
     * Runs the main looper, and does Android's part for the manifest's services, until done: a
     * service that the app starts is created once and gets the start command; one that stopped
     * itself is destroyed, and a new instance answers the next start or bind.
     */
    public static void runUntil(BooleanSupplier done) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // The deadline is wall-clock time. Past it an exception is thrown instead of waiting
        // forever.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("The game waited 30 s in vain.");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric records one startForegroundService as two starts: one command each.
            Intent previous = null;
            // Drains every start recorded since the last pass. previous holds the intent just
            // before it, so an equal one right after it (filterEquals, extras ignored) is skipped.
            for (Intent started; (started = application.getNextStartedService()) != null; previous = started) {
                ServiceController<? extends Service> service = services.get(started.getComponent());
                // Starts of components that the manifest does not declare are ignored.
                if (service != null && (previous == null || !previous.filterEquals(started))) {
                    // Only the first start after an instance is offered calls create().
                    if (createdServices.add(started.getComponent())) {
                        service.create();
                    }
                    lastStartIds.put(started.getComponent(), ++startId);
                    service.withIntent(started).startCommand(0, startId);
                }
            }
            // Iterates over a copy, because the loop removes entries from createdServices.
            for (ComponentName component : new HashSet<>(createdServices)) {
                // stopSelf(startId) stops the service only after its latest start.
                ShadowService shadow = shadowOf(services.get(component).get());
                // An id of 0 or less means a plain stopSelf() and always stops. stopSelf(id) stops
                // only when id is the latest start, e.g. after starts 3 and 4, stopSelf(3) keeps
                // it running.
                if (shadow.isStoppedBySelf() && (shadow.getStopSelfId() <= 0 || shadow.getStopSelfId() == lastStartIds.get(component))) {
                    services.get(component).destroy();
                    createdServices.remove(component);
                    // The next start or bind then gets a new instance, as it would after Android
                    // destroyed the old one.
                    offerService(component);
                }
            }
            try {
                // The short sleep lets the servers' and sockets' other threads make progress
                // between passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle runs what the last pass posted after done became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new instance of the service, whose binder answers bindService for the service's intents:
     * its component, alone and with each action of its intent filters.
     */
    private static void offerService(ComponentName component) {
        try {
            Intent intent = new Intent().setComponent(component);
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(component.getClassName()).asSubclass(Service.class), intent);
            // The binder is taken once, when the instance is offered, and every bind intent of the
            // component shares it.
            IBinder binder = service.get().onBind(intent);
            Application application = RuntimeEnvironment.getApplication();
            ShadowApplication shadowApplication = shadowOf(application);
            // First the component-only intent, then one intent per filter action with the
            // component set.
            shadowApplication.setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
            for (IntentFilter filter : shadowOf(application.getPackageManager()).getIntentFiltersForService(component)) {
                for (Iterator<String> actions = filter.actionsIterator(); actions.hasNext(); ) {
                    shadowApplication.setComponentNameAndServiceForBindServiceForIntent(
                            new Intent(actions.next()).setComponent(component), component, binder);
                }
            }
            // Replaces any earlier controller of this component.
            services.put(component, service);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
