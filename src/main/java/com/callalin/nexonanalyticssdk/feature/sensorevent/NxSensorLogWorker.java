package com.callalin.nexonanalyticssdk.feature.sensorevent;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxCustomLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Logs the collected orientation samples ("NXLog_OrientationSensorM") each period.
 */
public class NxSensorLogWorker implements Runnable {
    public static final String KEY_SENSOR_TYPE = "NXLog_OrientationSensorM";

    public static long executeTickTime = 0;

    /**
     * Default period: 300000 ms, five minutes.
     */
    private long sensorPeriod = 300000;
    private TimeUnit sensorTimeType = TimeUnit.MILLISECONDS;

    public long getSensorPeriod() {
        return sensorPeriod;
    }

    public TimeUnit getSensorTimeType() {
        return sensorTimeType;
    }

    @Override
    public void run() {
        // Stamped before the empty check, so every run is recorded.
        NxSensorLogWorker.executeTickTime = SystemClock.elapsedRealtime();
        List<String> samples = new ArrayList<>();
        // Drains until empty; samples added during the drain are taken now or wait for the next
        // run.
        for (NxOrientationSensorEventVo sample; (sample = NxSensorInfo.getInstance().getOrientationSensorQueue().poll()) != null; ) {
            samples.add(sample.getValueToString());
        }
        // No log for a period without samples.
        if (samples.isEmpty()) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        // Names the columns of each sample string, in the order getValueToString writes them.
        body.put("sensorheader", "time,azimuth,pitch,roll,appstate");
        body.put("sensorevents", samples);
        NxMsgHandlerThread.getInstance().enqueueInnerLog(new NxCustomLog(KEY_SENSOR_TYPE, body));
    }
}
