package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxCustomLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Touch capture while it is on: takes the touches of the game's window and the window's size, and
 * logs the collected touches ("NXLog_InputEventSequenceM") in batches each period.
 */
public class NxUserEventWorker implements Runnable {
    public static long executeTickTime = 0;

    /**
     * One shared instance, so releaseOnLayoutChangeListener removes exactly the listener that was
     * added.
     */
    private static final View.OnLayoutChangeListener layoutChangeListener =
            (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                NxLayoutConfiguration layout = new NxLayoutConfiguration(right, bottom);
                // Kept as the previous layout before the display info is reloaded from the same
                // values.
                NxDisplayEventInfo.getInstance().setPrevLayoutConfiguration(layout);
                NxDisplayEventInfo.getInstance().loadDisplayInfo(layout);
            };

    private long userEventPeriod = 15000;
    private TimeUnit userEventTimeType = TimeUnit.MILLISECONDS;

    public long getUserEventPeriod() {
        return userEventPeriod;
    }

    public TimeUnit getUserEventTimeType() {
        return userEventTimeType;
    }

    /**
     * Puts a callback before the window's own one that also hands each touch to the collection.
     */
    public static void setWindowCallback(Activity activity) {
        // Nothing is wrapped while touch capture is off.
        if (!NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            return;
        }
        Window window = activity.getWindow();
        Window.Callback original = window.getCallback();
        // Without a callback there is nothing to forward to; a callback that is already a proxy is
        // not wrapped again, so repeated calls do not record each touch twice.
        if (original == null || Proxy.isProxyClass(original.getClass())) {
            return;
        }
        // Every Window.Callback method goes through this handler and on to the original callback.
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class[]{Window.Callback.class}, (proxy, method, args) -> {
                    if ("dispatchTouchEvent".equals(method.getName())) {
                        // The touch is recorded before the original handles it.
                        NxDisplayEventInfo.getInstance().addTouchEvent((MotionEvent) args[0]);
                    }
                    try {
                        // The original's return value is passed back, e.g. whether it consumed the
                        // touch.
                        return method.invoke(original, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows what the original threw, not the reflection wrapper around it.
                        throw e.getCause();
                    }
                }));
    }

    public static void addOnLayoutChangeListener(Activity activity) {
        // Added only while capture is on.
        if (NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            activity.getWindow().getDecorView().addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    public static void releaseOnLayoutChangeListener(Activity activity) {
        // No capture check here, so the listener comes off even if capture was switched off after
        // it was added.
        activity.getWindow().getDecorView().removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void run() {
        // Stamped before the null check, so every run is recorded.
        NxUserEventWorker.executeTickTime = SystemClock.elapsedRealtime();
        NxDisplayEventInfo displayEventInfo = NxDisplayEventInfo.getInstance();
        List<List<String>> batches = displayEventInfo.getEvents();
        // Null means no touches to log this period.
        if (batches == null) {
            return;
        }
        // Each batch is its own log, and each repeats the current orientation and both
        // resolutions.
        for (List<String> batch : batches) {
            Map<String, Object> body = new HashMap<>();
            body.put(NxDisplayEventInfo.KEY_TOUCH_EVENT_HEADER, NxDisplayEventInfo.VALUE_TOUCH_EVENT_HEADER);
            body.put(NxDisplayEventInfo.KEY_TOUCH_EVENTS, batch);
            body.put(NxDisplayEventInfo.KEY_DISPLAY_ORIENTATION, displayEventInfo.getOrientation());
            body.put(NxDisplayEventInfo.KEY_DISPLAY_RESOLUTION, displayEventInfo.getDeviceWindowResolution());
            body.put(NxDisplayEventInfo.KEY_DISPLAY_APP_RESOLUTION, displayEventInfo.getAdjustWindowResolution());
            NxMsgHandlerThread.getInstance().enqueueInnerLog(new NxCustomLog(NxDisplayEventInfo.KEY_INPUT_EVENT_SEQUENCE_TYPE, body));
        }
    }
}
