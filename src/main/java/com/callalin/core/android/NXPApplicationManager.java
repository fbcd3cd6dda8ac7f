/*
 * Keeps weak references to the running Application and its base Context, and drives SDK startup
 * from the application's attachBaseContext and onCreate. onAttachBaseContext stores the base
 * context, sets up logcat logging and force-loads classes so their static registration blocks run.
 * onCreate records the Application, initializes the preferences, configuration and session
 * managers in a fixed order, then notifies the callbacks held by NXPApplicationLifeCycleManager.
 * It is also the NXPContextInterface from which the default application config obtains its
 * context.
 */
package com.callalin.core.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.preference.NXPToyApplicationPreferences;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * Application Manager 클래스
 *
 */
public class NXPApplicationManager implements NXPContextInterface{

    /**
     * Weak references do not keep the Application or Context alive. The getters return null before
     * these are set or after the referents are collected.
     */
    private WeakReference<Application> weakApplication;
    private WeakReference<Context> weakBaseContext;

    private static class Singleton {
        private final static NXPApplicationManager instance = new NXPApplicationManager();
    }

    private NXPApplicationManager() {}

    public static NXPApplicationManager getInstance() {
        return Singleton.instance;
    }

    public void onAttachBaseContext(@NonNull Application application) {
        onAttachBaseContext(application, null);
    }

    /**
     * Context는 반드시 Application을 상속받은 클래스의 AttachBaseContext에서만 주입되어야 한다.
     *
     * @param application Application
     * @param context Context
     */
    public void onAttachBaseContext(@NonNull Application application, @Nullable Context context) {
        ToyLog.d("onAttachBaseContext(). baseContext: " + context);

        // A null context keeps any base context stored earlier, so the one-argument overload never
        // clears it.
        if(context != null){
            weakBaseContext = new WeakReference<>(context);
        }

        PackageManager packageManager = application.getPackageManager();
        ToyLog.setupLogcatLogger(packageManager);

        // Runs before onCreate, so classes such as NXPActivityLifecycleCallbackManager have
        // registered their application callbacks by the time onCreate dispatches them.
        loadClasses();
    }

    public void onCreate(@NonNull Application application) {
        ToyLog.d("onCreate()");

        // Compares by identity. The reference is replaced only when none exists yet or it points
        // at another Application, and the old reference is cleared first.
        if( weakApplication == null || weakApplication.get() != application) {

            if(weakApplication != null)
                weakApplication.clear();

            weakApplication = new WeakReference<>(application);
        }

        // Initialization comes before the callback dispatch, so callbacks find preferences,
        // configuration and session already set up.
        initialize(application);

        NXPApplicationLifeCycleManager.getInstance().onCreateApplication(application);

    }

    private void initialize(Application application) {

        Context context = application.getApplicationContext();

        // Preferences come first because the config manager's initialize reads any saved config
        // from them.
        NXPToyApplicationPreferences.getInstance().initialize(context);
        // Passing this makes a default config obtain its context through this manager.
        NXPApplicationConfigManager.getInstance().initialize(this);
        NXToyCommonPreferenceController.getInstance().initialize(context);
        NXToySessionManager.getInstance().initialize(context);
    }

    private void loadClasses() {

        // 클래스를 미리 로딩하여 static 초기화 블록이 실행되도록 한다. 없는 클래스는 무시한다.
        List<String> classes = Arrays.asList(
                "com.callalin.platform.test_support.NXPTestHelper",
                "kr.co.callalin.npaccount.stats.NXLog",
                "kr.co.callalin.npaccount.mailbox.NXPMailbox",
                "com.callalin.platform.auth.NXPVKontakte",
                NXPActivityLifecycleCallbackManager.class.getName(),
                NXPProcessLifecycleCallbackManager.class.getName()
        );

        for ( String className : classes) {
            try {
                Class.forName(className);
            } catch (Exception ignored) {}

        }
    }

    @Nullable
    public Application getApplication(){
        ToyLog.dd("getApplication()");

        if(weakApplication == null){
            ToyLog.dd("weakApplication is null in getApplication()");
            return null;
        }

        return weakApplication.get();
    }

    @Nullable
    @Override
    public Context getApplicationContext() {
        ToyLog.dd("getApplicationContext()");

        Application application = getApplication();

        if( application == null ){
            ToyLog.dd("application is null in getApplicationContext()");
            return null;
        }

        Context applicationContext = application.getApplicationContext();

        if(applicationContext == null) {
            ToyLog.dd("applicationContext is null in getApplicationContext()");
        }

        return applicationContext;
    }

    @Nullable
    @Override
    public Context getBaseContext() {

        ToyLog.dd("getBaseContext()");

        if(weakBaseContext == null) {
            ToyLog.dd("baseContext is null in getBaseContext()");
            return null;
        }

        Context context = weakBaseContext.get();

        if( context == null ){
            ToyLog.dd("baseContext is null in getBaseContext()");
        }

        return context;
    }
}
