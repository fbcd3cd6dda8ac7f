/*
 * Keeps SDK state in step with the host app's activity lifecycle and starts or stops a periodic
 * scheduler as the app enters or leaves the foreground. Creation records the current activity and
 * attaches window and layout listeners. Destruction clears the activity and releases its layout
 * listener. Resume marks the app visible and calls enterGameScreen, and pause marks it invisible
 * and calls leaveGameScreen. Both skip their work while the state level from NxStateManager is
 * below 2. Time stamps go to NxTimeManager, and the first-entry flag lives in NxLogInfo.
 */
package com.callalin.nexonanalyticssdk.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxUserEventWorker;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

public class NxActivitylifecycleCallback implements Application.ActivityLifecycleCallbacks {
    public void onActivityCreated(Activity activity, Bundle bundle) {
        NxLogcat.i("onActivityCreated:" + activity.getLocalClassName());
        // Recorded so that onActivityDestroyed can tell whether the activity being destroyed is
        // still the current one.
        NxDisplayEventInfo.getInstance().setCurrentActivity(activity);
        NxUserEventWorker.setWindowCallback(activity);
        NxUserEventWorker.addOnLayoutChangeListener(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        NxLogcat.i("onActivityDestroyed:" + activity.getLocalClassName());
        // Clears the current activity only if no different activity was set after this one was
        // created.
        if (NxDisplayEventInfo.getInstance().getCurrentActivity() == activity) {
            NxDisplayEventInfo.getInstance().setCurrentActivity(null);
        }
        NxUserEventWorker.releaseOnLayoutChangeListener(activity);
    }

    public void onActivityPaused(Activity activity) {
        NxLogcat.i("onActivityPaused:" + activity.getLocalClassName());
        NxStateManager.getInstance().setActivityVisible(false);
        // Pause and resume pair up: leaveGameScreen stops the scheduler here, and enterGameScreen
        // in onActivityResumed starts it again.
        leaveGameScreen();
    }

    public void onActivityResumed(Activity activity) {
        NxLogcat.i("onActivityResumed:" + activity.getLocalClassName());
        NxStateManager.getInstance().setActivityVisible(true);
        // Called on every resume as well as in onActivityCreated, so the listener is requested
        // again each time the activity returns.
        NxUserEventWorker.addOnLayoutChangeListener(activity);
        enterGameScreen();
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        NxLogcat.i("onActivitySaveInstanceState:" + activity.getLocalClassName());
    }

    public void onActivityStarted(Activity activity) {
        NxLogcat.i("onActivityStarted:" + activity.getLocalClassName());
    }

    public void onActivityStopped(Activity activity) {
        NxLogcat.i("onActivityStopped:" + activity.getLocalClassName());
    }

    public void enterGameScreen() {
        NxLogcat.i("invoke enterGameScreen()");
        // Below level 2 nothing is recorded, not even the first-entry flag, so the first-entry
        // work waits for the first resume after the state reaches 2.
        if (NxStateManager.getInstance().getCurrentState() < 2) {
            NxLogcat.i("Current State level is " + NxStateManager.getInstance().getCurrentState());
            return;
        }
        NxRequestLog nxRequestLog = new NxRequestLog();
        boolean isFirstStartScheduler = false;
        // Nothing in this file clears the flag, so the init uptime and the stage-5 log happen on
        // the first qualifying entry only, and only that request is marked as the first scheduler
        // start.
        if (!NxLogInfo.getInstance().isEnterGameScreen()) {
            NxLogcat.i("set EnterGameScreen flag!");
            NxLogInfo.getInstance().setEnterGameScreen(true);
            long curTime = SystemClock.elapsedRealtime();
            NxTimeManager.getInstance().setInitUpTime(curTime);
            // 첫번째 화면 진입 시 로깅
            NxInternalStage.getInstance().sendInternalStageLog(5,
                    "It has been enter game screen for the first time.");
            isFirstStartScheduler = true;
        }

        // Read again rather than reusing the first-entry value, so every entry, including the
        // first, sets the foreground enter uptime on the monotonic since-boot clock.
        long curTime = SystemClock.elapsedRealtime();
        NxTimeManager.getInstance().setForegroundEnterUpTime(curTime);
        NxLogcat.i("Enter game Screen(Fore ground enter Uptime), Set foreground Enter Uptime : " + curTime);
        nxRequestLog.setFirstStartScheduler(isFirstStartScheduler);

        // The scheduler gets a new NxRequestLog on every entry, carrying whether this is the first
        // start.
        NxMsgHandlerThread.getInstance().startSchedulerAtPeriod(nxRequestLog);
    }

    public void leaveGameScreen(){
        NxLogcat.i("Come out Game Screen");
        if (NxStateManager.getInstance().getCurrentState() < 2) {
            NxLogcat.i("Current State level is " + NxStateManager.getInstance().getCurrentState());
            return;
        }
        // Uses the same elapsedRealtime clock as the enter uptime, so the two stamps can be
        // compared directly.
        long curTime = SystemClock.elapsedRealtime();
        NxTimeManager.getInstance().setForegroundLeaveUpTime(curTime);
        NxLogcat.i("Fore ground Leave Uptime : " + curTime);

        // Scheduler 종료
        NxMsgHandlerThread.getInstance().stopScheduler();
    }
}
