package com.callalin.nexonanalyticssdk.exception;

/**
 * A failure of the log database; the engine stops its workers when it sees one.
 */
public class NxDatabaseException extends Exception {
    /**
     * A checked exception, so database calls must declare or handle it.
     */
    public NxDatabaseException(String message) {
        super(message);
    }
}
