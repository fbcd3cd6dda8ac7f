package com.callalin.nexonanalyticssdk.feature.sensorevent;

import java.util.Locale;

/**
 * One orientation sample: time, azimuth, pitch, roll (radians) and the app state ("f"/"b").
 */
public class NxOrientationSensorEventVo {
    private long eventTime;
    private float azimuth;
    private float pitch;
    private float roll;
    private String appstate;

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setAppstate(String appstate) {
        this.appstate = appstate;
    }

    /** "time,azimuth,pitch,roll,appstate" */
    public String getValueToString() {
        // Locale.US keeps "." as the decimal point so commas stay the only separators, e.g. time
        // 1000, azimuth 0.5, pitch -1.25, roll 0, state f gives "1000,0.5000,-1.2500,0.0000,f".
        return String.format(Locale.US, "%d,%.4f,%.4f,%.4f,%s", eventTime, azimuth, pitch, roll, appstate);
    }
}
