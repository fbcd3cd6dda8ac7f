/*
 * Fans out Android activity lifecycle events to a list of observers. Loading the class runs its
 * static block, which registers a callback with NXPApplicationLifeCycleManager. When the
 * application's onCreate is dispatched, that callback creates the singleton and calls
 * registerToApplication, which registers one ActivityLifecycleCallbacks forwarder with the
 * Application. Each event the forwarder receives is logged and then passed to every observer added
 * through addActivityLifecycleCallbacks. Observers can be added or removed at any time, including
 * before the Application registration happens.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ActivityLifeCycle Callback을 관리하는 매니저클래스
 *
 */
public class NXPActivityLifecycleCallbackManager {

    /**
     * Created lazily by getInstance, normally for the first time inside the onCreate callback
     * below unless some caller asks for it earlier.
     */
    private static NXPActivityLifecycleCallbackManager instance;

    /**
     * Declared above the static block because static initializers run in textual order; in the
     * other order the block would register a null callback.
     */
    private static NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
        @Override
        public void onCreate(Application application) {
            ToyLog.dd("onCreate(Application) in NXPActivityLifecycleCallbackManager. application:" + application);
            NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(application);
        }
    };

    /**
     * Holds the single forwarder registered with the Application. Non-null means registration
     * already happened, so later calls to registerToApplication do nothing, even for a different
     * Application.
     */
    private Application.ActivityLifecycleCallbacks lifeCycleCallbacks;

    static {
        // Runs once, when the class is initialized. NXPApplicationManager forces this through
        // Class.forName during onAttachBaseContext, so the callback is in place before onCreate is
        // dispatched.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    /**
     * ActivityLifecycleCallback Observer 리스트
     */
    private final List<Application.ActivityLifecycleCallbacks> activityLifecycleObserverList;

    /**
     * singleton 객체(Thread safe)
     *
     * @return NXPActivityLifecycleCallbackManager, SDK singleton 객체
     */

    public static NXPActivityLifecycleCallbackManager getInstance() {
        if (null == instance) {
            synchronized (NXPActivityLifecycleCallbackManager.class) {
                if (null == instance) {
                    instance = new NXPActivityLifecycleCallbackManager();
                }
            }
        }
        return instance;
    }

    private NXPActivityLifecycleCallbackManager() {
        // CopyOnWriteArrayList makes each forwarding loop iterate over a snapshot. An observer
        // that adds or removes observers during an event therefore causes no
        // ConcurrentModificationException, and the change shows from the next event on.
        activityLifecycleObserverList = new CopyOnWriteArrayList<>();
    }

    public void registerToApplication(@NonNull Application application){
        // Null is checked despite the annotation; it is logged and ignored, and nothing is
        // registered.
        if(application == null){
            ToyLog.d("In registerToApplication, application param is null.");
            return;
        }

        if(lifeCycleCallbacks == null){
            lifeCycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Like every event below, this one is logged and then passed to the observers
                    // in the order they were added.
                    ToyLog.d("onActivityCreated(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivityCreated(activity, savedInstanceState);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    ToyLog.d("onActivityStarted(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivityStarted(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    ToyLog.d("onActivityResumed(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivityResumed(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    ToyLog.d("onActivityPaused(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    ToyLog.d("onActivityStopped(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivityStopped(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    ToyLog.d("onActivitySaveInstanceState(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivitySaveInstanceState(activity, outState);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ToyLog.d("onActivityDestroyed(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks callback : activityLifecycleObserverList) {
                        callback.onActivityDestroyed(activity);
                    }
                }
            };

            ToyLog.d("Register ActivityLifeCycle to application.");
            // Registered only once per manager. The forwarder reads the observer list at event
            // time, so observers added after this point still receive events.
            application.registerActivityLifecycleCallbacks(lifeCycleCallbacks);
        } else{
            ToyLog.d("lifecycleCallback is already added.");
        }

    }


    /**
     * Activity Life Cycle Callback Observer 추가
     *
     * @param callback ApplicationLifecycleCallbacks 추가할 ApplicationLifecycleCallbacks
     */
    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // contains compares with equals, so adding the same observer twice keeps one entry and it
        // is notified once per event.
        if (activityLifecycleObserverList.contains(callback)) {
            ToyLog.d("Already exist. callback:" + callback);
            return;
        }

        activityLifecycleObserverList.add(callback);
    }

    /**
     * Activity Life Cycle Callback Observer 삭제
     *
     * @param callback ApplicationLifecycleCallbacks 삭제할 ApplicationLifecycleCallbacks
     */
    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Removing an observer that was never added leaves the list unchanged.
        activityLifecycleObserverList.remove(callback);
    }
}
