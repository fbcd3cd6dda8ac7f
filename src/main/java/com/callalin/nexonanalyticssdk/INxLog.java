package com.callalin.nexonanalyticssdk;

import java.util.Map;

/**
 * A log the game hands in: its type name and its body, asked for when the log is built.
 */
public interface INxLog {
    /**
     * An empty or null type name makes enqueueNxLog reject the log.
     */
    String getTypeName();

    Map getNxLogBody();
}
