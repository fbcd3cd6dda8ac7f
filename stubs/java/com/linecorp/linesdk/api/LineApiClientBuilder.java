package com.linecorp.linesdk.api;

import android.content.Context;

/**
 * STAND-IN for the LINE SDK v5 (not served): the app's API client for its channel.
 */
public class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(channelId);
    }
}
