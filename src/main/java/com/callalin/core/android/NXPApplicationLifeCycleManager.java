/*
 * Keeps a list of callbacks to be told when the application is created, and calls each of them
 * when NXPApplicationManager reports onCreate.
 */
package com.callalin.core.android;

import android.app.Application;
import android.support.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Application Life Cycle을 관리하는 매니저 클래스
 *
 */
public class NXPApplicationLifeCycleManager {

    private static class Singleton{
        private final static NXPApplicationLifeCycleManager instance = new NXPApplicationLifeCycleManager();
    }

    public interface ApplicationLifecycleCallbacks{
        void onCreate(Application application);
    }

    private List<ApplicationLifecycleCallbacks> callbacks;

    private NXPApplicationLifeCycleManager(){
        callbacks = new ArrayList<>();
    }

    public static NXPApplicationLifeCycleManager getInstance(){
        return Singleton.instance;
    }

    public void addApplicationLifecycleCallbacks(@NonNull ApplicationLifecycleCallbacks callback){
        // Duplicates, judged by equals, are ignored, so a callback registered twice runs once.
        if(callbacks.contains(callback))
            return;

        callbacks.add(callback);
    }

    public void removeApplicationLifeCycleCallbacks(@NonNull ApplicationLifecycleCallbacks callback){
        callbacks.remove(callback);
    }

    void onCreateApplication(Application application){
        // Iterating over a copy lets a callback add or remove callbacks during dispatch without a
        // ConcurrentModificationException; such changes apply only to the next dispatch.
        List<ApplicationLifecycleCallbacks> temporary = new ArrayList<>(callbacks);

        for(ApplicationLifecycleCallbacks callback : temporary) {
            ToyLog.dd("onCreateApplication(). Callback class name : " + callback.getClass().getName());
            callback.onCreate(application);
        }

        temporary.clear();
    }

}
