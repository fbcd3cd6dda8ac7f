package com.callalin.nexonanalyticssdk.callback;

/**
 * Receives the config server's answer.
 */
public interface NxConfigurationSetupCallback {
    void setupConfigurationInfo(String configInfoJson);
}
