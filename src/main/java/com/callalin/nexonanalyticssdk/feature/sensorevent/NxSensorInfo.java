package com.callalin.nexonanalyticssdk.feature.sensorevent;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The orientation samples waiting to be logged; collection is off unless switched on.
 */
public class NxSensorInfo {
    private static final NxSensorInfo INSTANCE = new NxSensorInfo();

    /**
     * A concurrent queue, so samples can be added while the log worker drains it on another
     * thread.
     */
    private final Queue<NxOrientationSensorEventVo> orientationSensorQueue = new ConcurrentLinkedQueue<>();
    private boolean sensorCollectionOn;

    private NxSensorInfo() {
    }

    public static NxSensorInfo getInstance() {
        return INSTANCE;
    }

    public boolean isSensorCollectionOn() {
        return sensorCollectionOn;
    }

    /**
     * The live queue, not a copy; polling it removes samples for every reader.
     */
    public Queue<NxOrientationSensorEventVo> getOrientationSensorQueue() {
        return orientationSensorQueue;
    }
}
