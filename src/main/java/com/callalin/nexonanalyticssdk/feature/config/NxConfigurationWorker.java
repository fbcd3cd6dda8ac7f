package com.callalin.nexonanalyticssdk.feature.config;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.callback.NxConfigurationSetupCallback;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.TimeUnit;

/**
 * Fetches the engine's config and hands it to the callback. The config server is the analytics
 * host until a config names another one.
 */
public class NxConfigurationWorker implements Runnable {
    private static final String CONFIG_PATH = "/config";

    public static long executeTickTime = 0;

    private final NxConfigurationSetupCallback callback;
    /**
     * The default period is 24 h, i.e. 86,400,000 ms.
     */
    private long configPeriod = 24 * 60 * 60 * 1000L;
    private TimeUnit configTimeType = TimeUnit.MILLISECONDS;
    private String protocol;
    private String domain;

    public NxConfigurationWorker(NxConfigurationSetupCallback callback) {
        this.callback = callback;
    }

    public long getConfigPeriod() {
        return configPeriod;
    }

    public void setConfigPeriod(long configPeriod) {
        this.configPeriod = configPeriod;
    }

    public TimeUnit getConfigTimeType() {
        return configTimeType;
    }

    public void setConfigTimeType(TimeUnit configTimeType) {
        this.configTimeType = configTimeType;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public void run() {
        // Stamped in uptime milliseconds at every run, even one whose fetch fails.
        NxConfigurationWorker.executeTickTime = SystemClock.elapsedRealtime();
        // A field left unset falls back to the log sender's value as read at this run. The URL is
        // "<protocol>://<domain>/config".
        String url = (protocol != null ? protocol : NxLogSendWorker.logProtocol) + "://"
                + (domain != null ? domain : NxLogSendWorker.logSendHostUri) + CONFIG_PATH;
        String configInfo = NxNetwork.getInstance().getInfo(url, null, null);
        // A failed fetch returns null; the callback is skipped and the previous config stays.
        if (configInfo == null) {
            NxLogcat.e("Config fetch failed, url : " + url);
            return;
        }
        callback.setupConfigurationInfo(configInfo);
    }
}
