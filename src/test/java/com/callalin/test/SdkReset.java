package com.callalin.test;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.NXPFinalizer;
import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogManager;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.platform.store.billing.OutOfAppPurchasesProcessor;
import com.callalin.standin.StandInMarket;
import com.callalin.standin.AccountRoutes;
import com.callalin.standin.MemberAccountRoutes;
import com.callalin.standin.SignInRoutes;
import com.callalin.standin.StandInAccounts;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.npaccount.jnisupport.NXPUnreal;
import kr.co.callalin.npaccount.mailbox.NXPMailbox;
import kr.co.callalin.npaccount.youtubereward.NXPYoutubeRewardManager;

/**
 * Robolectric keeps one class loader for many tests, so the SDK's static singletons outlive the
 * Application they were bound to. Called after each test, this drops the singletons that bind to
 * the Application or hold a test's callbacks, and closes the session socket, so that the next test
 * starts fresh.
 */
public final class SdkReset {

    private SdkReset() {}

    /**
     * Each step throws IllegalStateException if its class or field is not found, so a renamed SDK
     * member fails the test here.
     */
    public static void afterTest() {
        runFinalizer("kr.co.callalin.mdev.network.session.socket.NXPWebSocket");
        clear("com.callalin.core.android.NXPActivityLifecycleCallbackManager", "instance");
        clear("com.callalin.core.android.NXPProcessLifecycleCallbackManager", "instance");
        clear("kr.co.callalin.npaccount.NXToyLocaleManager", "instance");
        clear("kr.co.callalin.mdev.android.activity.NPActivityResultManager", "instance");
        clear("kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager", "instance");
        runFinalizer("kr.co.callalin.npaccount.promotion.NXBannerManager");
        clear("kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager", "instance");
        // The store and its vendor bind to the Application; the markets are the device's.
        runFinalizer("com.callalin.platform.store.NexonStore");
        runFinalizer("com.callalin.platform.store.billing.vendor.VendorHolder");
        clear("com.callalin.platform.store.internal.LoadingProgressBar", "dialog");
        // The processor stays one per process; only its callback, which holds this test's objects,
        // is dropped.
        OutOfAppPurchasesProcessor.getInstance().setCallback(null);
        StandInMarket.PLAY.reset();
        StandInMarket.ONE.reset();
        // androidx.lifecycle hooks activities once per class loader; the next Application's
        // provider must hook them again, or its process observer finds no ReportFragment.
        set("androidx.lifecycle.LifecycleDispatcher", "sInitialized", new AtomicBoolean(false));
        // These are the offerwall's singletons, which OfferwallJobsTest gets with its game
        // Activity.
        clear("com.igaworks.adpopcorn.cores.AdPopcornCore", "instance");
        clear("com.igaworks.adpopcorn.cores.AdPopcornCore", "campaigns");
        clear("com.igaworks.adpopcorn.cores.common.Campaign", "instance");
        clear("com.igaworks.impl.CommonFrameworkFactory", "framework");
        // The game platform (its Activity and player) and the Kakao SDK's session of the test.
        clear("com.teltarix.core.CoreManager", "instance");
        clear("com.kakao.auth.Session", "current");
        // The file provider keeps its folders (the test Application's) per authority.
        set("android.support.v4.content.FileProvider", "sCache", new java.util.HashMap<>());
        // Only a loader that was set up during the test is destroyed.
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
        // Analytics: its workers stop, its store (a file of this test's Application) is dropped,
        // and the next test's first game screen is a first one again.
        NxLogManager.getInstance().stopScheduler(NxStateManager.STATE_STOP);
        // Asked with the context the analytics manager holds. It is closed before its instance is
        // cleared, so its file does not stay open past the test.
        NxDatabase database = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
        if (database != null) {
            database.close();
        }
        clear("com.callalin.nexonanalyticssdk.storage.NxDatabase", "instance");
        NxLogInfo.getInstance().setEnterGameScreen(false);
        // The facade and the stand-in server's account state.
        runFinalizer("kr.co.callalin.npaccount.NPAccount");
        AccountRoutes.reset();
        // The patcher's folder, resolved from the first Application's files dir and its config.
        clear("com.callalin.pub.bar.PatchFileManager", "defaultDir");
        // The sign-in providers (built with the game's activity) and the services' accounts.
        runFinalizer("kr.co.callalin.npaccount.auth.NXPProviderManager");
        // A member whose OTP check the test left pending (the session manager is one per process).
        NXToySessionManager.getInstance().onUpdateUser(null);
        clear("kr.co.callalin.android.sns.nxnet.session.NPNXNetSessionManager", "instance");
        StandInAccounts.reset();
        SignInRoutes.reset();
        MemberAccountRoutes.reset();
        // Push and mailbox: the mailbox (one per process) stops polling for the test's player; the
        // engine's push switch and what the engine was sent.
        NXPMailbox.getInstance().setCurrentMailboxUser(null);
        NXPUnreal.setEnableReceivePushNotificationForForeground(false);
        UnityPlayer.sent.clear();
        // The YouTube reward events that billing skips (one manager per process, asked at most
        // hourly) are asked again, as after a restart.
        try {
            // Reflection is used because the field is private. Zero puts the last query far
            // outside the hourly window.
            Field queried = NXPYoutubeRewardManager.class.getDeclaredField("lastQueriedTimeStamp");
            queried.setAccessible(true);
            queried.setLong(NXPYoutubeRewardManager.getInstance(), 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the singleton's own reset, its static "finalizer" (as NXPDisposalUtil does). */
    public static void runFinalizer(String className) {
        // The finalizer field is static (read with a null target) and must hold an NXPFinalizer,
        // or the cast fails.
        try {
            Field field = Class.forName(className).getDeclaredField("finalizer");
            field.setAccessible(true);
            ((NXPFinalizer) field.get(null)).finalize();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the static field to null, whatever its visibility.
     */
    private static void clear(String className, String fieldName) {
        set(className, fieldName, null);
    }

    private static void set(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            // Works on static fields only. A static final field throws IllegalAccessException
            // here, even after setAccessible.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
