/*
 * Keeps static, process-wide state for an in-app billing layer: client ID, application context,
 * market type, per-session ticket, worker executor and an optional debug activity. initialize must
 * set this up before the validated getters are used. It resolves the store vendor, checks the
 * client ID and context, marks itself initialized, then starts the vendor's asynchronous billing
 * setup and reports the outcome through InitializeCallback. dispose and the finalizer both mark it
 * uninitialized again, and activity results are passed straight to Billing.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.internal.Validate;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class NexonStore {

    private static final String TAG = NexonStore.class.getName();

    private static final String TICKET_PREFIX = "ttc.ne1.";

    public static final String MARKET_TYPE_GOOGLE_STORE = "gps";
    public static final String MARKET_TYPE_SAMSUNG_STORE = "sgs";
    public static final String MARKET_TYPE_ONE_STORE = "one";
    public static final String USER_TYPE = "toy";

    private static final String CLIENT_ID_PROPERTY = "com.callalin.platform.store.NexonStoreClientId";

    /**
     * Set to true before the vendor's async setup finishes; reset by a failed setup, dispose or
     * the finalizer. While it is true, initialize reports success at once.
     */
    private static Boolean initialized = false;

    private static final Object LOCK = new Object();
    private static volatile Executor executor;

    private static Context applicationContext;
    private static volatile String marketType;
    private static volatile String clientId;
    private static WeakReference<Activity> activityForDebug;
    private static volatile String ticket;

    /**
     * Clears the context, market type, client ID and debug activity; the ticket and executor are
     * kept.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            initialized = false;

            applicationContext = null;
            marketType = null;
            clientId = null;
            if (activityForDebug != null) {
                activityForDebug.clear();
                activityForDebug = null;
            }
        }
    };

    public interface InitializeCallback {
        void onInitialized(Error e);
    }

    /**
     * description carries extra detail; where none exists, it repeats message.
     */
    public static class Error {
        public final int code;
        public final String message;
        public final String description;

        public Error(int code, String message, String description) {
            this.code = code;
            this.message = message;
            this.description = description;
        }

        @Override
        public String toString() {
            return "{code:" + this.code + ", message:" + this.message + ", description:" + this.description + "}";
        }
    }

    /**
     * SDK 초기화를 위한 메소드.
     *
     * @param clientId   Client ID...
     * @param context    Application Context...
     * @param callback   초기화 결과 콜백...
     */
    public static synchronized void initialize(String clientId, Context context, final InitializeCallback callback) {

        ToyLog.d("nexon-store initialize called initialized:" + initialized);
        ToyLog.d("nexon-store sdk version: [" + getSdkVersion() + "]");

        // A repeat call reports success without looking at the new client ID or context, so a
        // different ID passed later is ignored.
        if (initialized) {
            if (callback != null) {
                callback.onInitialized(null);
            }
            return;
        }

        VendorInterface store = VendorHolder.getInstance().getVendorInterface();
        if (store == null) {
            if (callback != null) {
                int code = Constants.ErrorCode.StoreLibraryNotFound.getValue();
                String message = Constants.ErrorCode.StoreLibraryNotFound.getMessage();

                callback.onInitialized(new Error(code, message, message));
            }
            return;
        }

        // The vendor check comes first; for example, a null ID with no vendor reports
        // StoreLibraryNotFound, not the missing-ID error.
        if (Utility.isNullOrEmpty(clientId)) {
            if (callback != null) {
                int code = Constants.ErrorCode.StoreInitializeFailError.getValue();
                String message = Constants.ErrorCode.StoreInitializeFailError.getMessage();
                String description = "There is no client ID. Please set client ID.";
                callback.onInitialized(new Error(code, message, description));
            }
            return;
        }

        setClientId(clientId);

        Validate.notNull(context, "ApplicationContext");
        Validate.hasInternetPermissions(context);
        Validate.hasBillingPermission(context);

        // Only the application context is kept, so this static field never holds an activity.
        applicationContext = context.getApplicationContext();
        // Set before the vendor answers, so a second initialize during setup reports success at
        // once; onFailedToRequest resets it.
        initialized = true;

        // Each initialization that reaches this point gets a new ticket made of the fixed prefix
        // plus a fresh UUID.
        setTicket(TICKET_PREFIX + Utility.getUUID());

        marketType = store.getStoreType();

        store.initializeIAB(context, clientId, new VendorInterface.IABInitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInitialized(null);
                }
            }

            @Override
            public void onFailedToRequest(int errorCode, String errorMessage) {
                initialized = false;
                if (callback != null) {
                    callback.onInitialized(new Error(errorCode, errorMessage, errorMessage));
                }
            }
        });
    }

    /**
     * Reads the ID from manifest meta-data. A value that is present but empty or not a String
     * fails here. A missing package or absent meta-data yields null instead, which fails in the
     * other overload with the missing-ID description.
     */
    public static synchronized void initialize(Context context, final InitializeCallback callback) {
        String clientId;

        try {
            clientId = loadClientIdFromMetadata(context);
        } catch (NexonStoreException nse) {
            ToyLog.e("NexonStoreException e : " + nse.getMessage());
            if (callback != null) {
                int code = Constants.ErrorCode.StoreInitializeFailError.getValue();
                String message = Constants.ErrorCode.StoreInitializeFailError.getMessage();
                String description = nse.getMessage();
                callback.onInitialized(new Error(code, message, description));
            }
            return;
        }

        initialize(clientId, context, callback);
    }

    /**
     * 결제 진행시 발생하는 activity 이벤트를 전달하기 위한 메소드.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Billing.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the vendor is disposed and the flag cleared; client ID, context and ticket remain, and
     * the next initialize runs the full setup again.
     */
    public static void dispose() {
        VendorInterface vi = VendorHolder.getInstance().getVendorInterface();
        if (vi != null) {
            vi.dispose();
        }
        initialized = false;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * This getter and the other validated ones check initialization first; getTicket and
     * setClientId do not.
     */
    public static Context getApplicationContext() {
        Validate.isInitialized();

        return applicationContext;
    }

    public static String getClientId() {
        Validate.isInitialized();

        return clientId;
    }

    /**
     * The app's package name (the market's pages name the app by it).
     */
    public static String getPackageName() {
        return getApplicationContext().getPackageName();
    }

    public static void setClientId(String _clientId) {
        clientId = _clientId;
    }

    public static String getTicket() {
        return ticket;
    }

    public static void setTicket(String _ticket) {
        ticket = _ticket;
    }

    public static String getMarketType() {
        Validate.isInitialized();

        return marketType;
    }

    /**
     * Lazily falls back to AsyncTask's shared thread pool; the check and the assignment run under
     * LOCK, and volatile lets the later read outside the block see the value.
     */
    public static Executor getExecutor() {
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }
        return executor;
    }

    /**
     * Can replace the executor at any time; calling it before the first getExecutor means the
     * default is never chosen.
     */
    public static void setExecutor(Executor executor) {
        Validate.notNull(executor, "executor");
        synchronized (LOCK) {
            NexonStore.executor = executor;
        }
    }

    /**
     * 개발 및 QA 단계에서 빌링을 사용하는 액티비티를 명시적으로 설정해야할 경우 사용.
     */
    public static void setActivityForDebug(@Nullable Activity activity) {
        // Any previous reference is cleared first, so passing null simply removes the debug
        // activity.
        if (NexonStore.activityForDebug != null) {
            NexonStore.activityForDebug.clear();
            NexonStore.activityForDebug = null;
        }
        if (activity != null) {
            // Held weakly so the activity can still be garbage-collected, after which
            // getActivityForDebug returns null.
            NexonStore.activityForDebug = new WeakReference<>(activity);
        }
    }

    /**
     * 사용자가 명시적으로 개발 및 QA 단계에서 설정한 결제 페이지를 호출한 activity 반환
     *
     * @return activity
     */
    @Nullable
    public static Activity getActivityForDebug() {
        if (activityForDebug == null) {
            return null;
        }

        return activityForDebug.get();
    }

    static String loadClientIdFromMetadata(Context context) {
        ApplicationInfo appInfo;

        try {
            // GET_META_DATA is needed for metaData to be filled in.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException nne) {
            return null;
        }

        if (appInfo == null || appInfo.metaData == null) {
            return null;
        }

        String clientId = null;
        Object clientIdObject = appInfo.metaData.get(CLIENT_ID_PROPERTY);
        // Only String values count; for example, a numeric meta-data value leaves clientId null
        // and leads to the exception below.
        if (clientIdObject instanceof String) {
            clientId = (String) clientIdObject;
        }

        if (Utility.isNullOrEmpty(clientId)) {
            throw new NexonStoreException("Check the 'com.callalin.platform.store.NexonStoreClientId' meta-data in AndroidManifest.xml.");
        }

        return clientId;
    }

    /**
     * NexonStore SDK 버전 반환
     *
     * @return SDK Version
     */
    public static String getSdkVersion() {
        return "1.3.2";
    }
}
