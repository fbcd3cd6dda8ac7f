/*
 * Turns foreground and background changes into onResume and onPause calls on registered
 * NXPProcessLifecycleObserver instances. A static initializer registers an application onCreate
 * callback with NXPApplicationLifeCycleManager, and that callback creates the singleton. The
 * constructor then picks one event source. When neither main-activity class can be loaded, it uses
 * process-wide ProcessLifecycleOwner start and stop events. Otherwise it uses resume and pause of
 * activities reported by NXPActivityLifecycleCallbackManager, keeping only those recognized as
 * game activities. Observers live in one copy-on-write list shared by both sources and by the add
 * and remove methods.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.callalin.core.toylog.ToyLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NXPProcessLifecycleCallbackManager {
    /**
     * This name is only compared against field type names in hasMember; the class itself is never
     * loaded here.
     */
    private static final String UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
    private static final String UNITY_MAIN_ACTIVITY_CLASS_NAME = "com.unity3d.player.UnityPlayerActivity";
    private static final String UNREAL_MAIN_ACTIVITY_CLASS_NAME = "com.epicgames.ue4.GameActivity";

    /**
     * Registered from the static block below, so loading this class hooks it up; once onCreate is
     * reported, getInstance builds the singleton and with it the lifecycle registration.
     */
    private static final NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
        @Override
        public void onCreate(Application application) {
            ToyLog.dd("onCreate(Application) in NXPProcessLifecycleCallbackManager. application:" + application);
            getInstance();
        }
    };

    static {
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    /**
     * Set lazily by getInstance under the class lock; once set it is never replaced.
     */
    private static NXPProcessLifecycleCallbackManager instance;

    private final List<NXPProcessLifecycleObserver> gameActivityLifecycleCallbackList = new CopyOnWriteArrayList<>();
    /**
     * Caches the field-scan result of isUnityActivity per activity class name, false included, so
     * each class is scanned at most once; matches found through isAssignableFrom are not stored.
     */
    private Map<String, Boolean> unityActivityCheckedMap = new HashMap<>();

    /**
     * Instance field initializers run before the constructor body, so both lookups are finished
     * when addLifecycleCallback branches on them; null means Class.forName could not find the
     * class.
     */
    private Class<?> unityClass = getUnityClass();
    private Class<?> unrealClass = getUnrealClass();

    public static NXPProcessLifecycleCallbackManager getInstance() {
        if (instance == null) {
            synchronized (NXPProcessLifecycleCallbackManager.class) {
                if (instance == null) {
                    instance = new NXPProcessLifecycleCallbackManager();
                }
            }
        }

        return instance;
    }

    private NXPProcessLifecycleCallbackManager() {
        addLifecycleCallback();
    }

    /**
     * Duplicates are detected with equals and ignored, so adding the same observer twice still
     * yields one onResume per event.
     */
    public void addProcessLifecycleObserver(NXPProcessLifecycleObserver callback) {
        if (gameActivityLifecycleCallbackList.contains(callback)) {
            return;
        }

        gameActivityLifecycleCallbackList.add(callback);
    }

    public void removeProcessLifecycleObserver(NXPProcessLifecycleObserver callbacks) {
        gameActivityLifecycleCallbackList.remove(callbacks);
    }

    private void addLifecycleCallback() {
        // Unity, Unreal 이 아닐 경우 일반적인 방법으로 Process Lifecycle Callback 등록
        if (unityClass == null && unrealClass == null) {
            // ON_START maps to onResume and ON_STOP to onPause; every other event, ON_RESUME and
            // ON_PAUSE included, is ignored in this branch.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event.equals(Lifecycle.Event.ON_START)) {
                        // Observers are notified in the order they were added.
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onResume();
                        }
                    } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onPause();
                        }
                    }
                }
            });
        } else {
            // Unity, Unreal 인 경우에는 NXPActivityLifecycleCallbackManager 에 등록된 Activity 에서 Unity / Unreal Activity 를 감지해서 dispatch 해줌.
            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(new NXPActivityLifecycleCallbackAdapter() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // Only game activities trigger the broadcast; resumes of any other activity go
                    // straight on to the adapter's own handling.
                    if (isUnityActivity(activity) || isUnrealActivity(activity)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onResume();
                        }
                    }
                    super.onActivityResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (isUnityActivity(activity) || isUnrealActivity(activity)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onPause();
                        }
                    }
                    super.onActivityPaused(activity);
                }
            });
        }
    }

    private Class<?> getUnityClass() {
        try {
            return Class.forName(UNITY_MAIN_ACTIVITY_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private Class<?> getUnrealClass() {
        try {
            return Class.forName(UNREAL_MAIN_ACTIVITY_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private boolean isUnityActivity(Activity activity) {
        if (unityClass == null) {
            ToyLog.d("unityClass is null");
            return false;
        }

        // Example: an activity class that extends the main-activity class matches here at once,
        // without reading or writing the cache.
        if (unityClass.isAssignableFrom(activity.getClass())) {
            return true;
        }

        // 파라미터 activity 가 Unity Activity 를 상속하지 않은 경우 UnityPlayer 타입 필드 검사를 통해 알아낸다. (결과는 클래스 이름별로 캐시)
        Class<? extends Activity> cls = activity.getClass();
        // The cache is keyed by class name rather than by Class, so two classes with the same name
        // share one entry.
        Boolean isUnityClass = unityActivityCheckedMap.get(cls.getName());
        if (isUnityClass != null) {
            return isUnityClass;
        }

        boolean hasUnityMember = hasMember(cls, NXPProcessLifecycleCallbackManager.UNITY_PLAYER_CLASS_NAME);
        unityActivityCheckedMap.put(cls.getName(), hasUnityMember);
        return hasUnityMember;
    }

    /**
     * Walks cls and then each superclass. It looks at declared fields of every visibility and
     * returns true on the first whose type name equals memberClassTypeName exactly; a field typed
     * as a subclass of that type does not match. Example: an activity with a private field of the
     * player type returns true at the first level.
     */
    private boolean hasMember(Class<? extends Activity> cls, String memberClassTypeName) {
        if (cls == null) {
            return false;
        }

        final String activityClassName = Activity.class.getName();
        final String className = cls.getName();
        // Stops the walk at android.app.Activity, so framework fields are never scanned; a null
        // superclass also ends it.
        if (activityClassName.equals(className)) {
            return false;
        }

        try {
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                if (memberClassTypeName.equals(field.getType().getName())) {
                    return true;
                }
            }

            return hasMember((Class<? extends Activity>) cls.getSuperclass(), memberClassTypeName);
        } catch (Exception e) {
            ToyLog.e("isUnityClass exception :" + e);
            return false;
        }
    }

    private boolean isUnrealActivity(Activity activity) {
        if (unrealClass == null) {
            ToyLog.d("unrealClass is null");
            return false;
        }

        // Unlike isUnityActivity, only subclasses of the main-activity class count here; there is
        // no field scan and no cache.
        return unrealClass.isAssignableFrom(activity.getClass());
    }
}
