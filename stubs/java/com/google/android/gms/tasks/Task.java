package com.google.android.gms.tasks;

/**
 * STAND-IN for Play services' Task (play-services-tasks, which the Google Sign-In SDK's stand-in
 * answers with): a finished task, its result or its failure.
 */
public class Task<T> {

    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** The result, or the failure if it is of the type. */
    public <X extends Throwable> T getResult(Class<X> failureType) throws X {
        if (failureType.isInstance(exception)) {
            throw failureType.cast(exception);
        }
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
