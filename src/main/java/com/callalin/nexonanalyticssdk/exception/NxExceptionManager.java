/*
 * Turns exceptions into JSON crash records and keeps them in a file through
 * NxExceptionFileManager. createExceptionMessage builds each record, writeException writes it, and
 * readException returns all stored records and then deletes the file. The uncaught-exception
 * handlers set occurrenceUncaughtException, write the crash record and then hand the crash on to
 * the handler that was in place before. Writes of Exception-typed arguments and reads share a lock
 * on this class, while Throwable-typed arguments, as the handlers pass them, take the overload
 * without the lock.
 */
package com.callalin.nexonanalyticssdk.exception;

import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxExceptionManager {
    public static final String EXCEPTION_TIMESYNC_KEY = "exceptiontimesync";
    public static final String EXCEPTION_OCCURREDTIME_KEY = "occurredtime";
    public static final String EXCEPTION_MESSAGE_KEY = "exceptionmessage";
    public static final String EXCEPTION_SDKPLAYTIME_KEY = "sdkplaytime";
    public static final String EXCEPTION_STACKTRACE_KEY = "stacktrace";
    public static final String EXCEPTION_ARRAY_KEY = "crashdumps";
    /**
     * Previous global default handler, saved when the global handler is installed and called after
     * each crash is written.
     */
    private static Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

    private static NxExceptionManager INSTANCE = null;
    private boolean occurrenceUncaughtException = false;

    private NxExceptionManager() {

    }

    public static NxExceptionManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NxExceptionManager();
        }

        return INSTANCE;
    }

    /**
     * Joins each frame's toString with a trailing newline; the exception's message and causes are
     * left out, and an empty trace gives an empty string.
     */
    public String getStackTraceMessage(Exception e) {
        StackTraceElement[] elements = e.getStackTrace();
        StringBuilder sb = new StringBuilder();

        for (StackTraceElement element : elements) {
            sb.append(element.toString() + "\n");
        }

        return sb.toString();
    }

    /**
     * Copies only the message and the stack trace into a new NxDatabaseException; the original
     * exception is not attached as its cause.
     */
    public NxDatabaseException createNxDatabaseException(Exception e) {
        String message = e.getMessage();
        NxDatabaseException exception = new NxDatabaseException(message);
        exception.setStackTrace(e.getStackTrace());

        return exception;
    }

    /**
     * Java picks this overload for arguments statically typed as Exception; building and writing
     * happen under the same class lock as readException, so a read cannot delete the file in the
     * middle of this write.
     */
    public void writeException(Exception e) {
        NxExceptionFileManager exceptionFileManager = NxExceptionFileManager.getInstance();
        synchronized(NxExceptionManager.class) {
            String exceptionMeg = createExceptionMessage(e);
            NxLogcat.d("Exception Meg : " + exceptionMeg);
            exceptionFileManager.writeFile(NxContextManager.getInstance().getContext(), exceptionMeg);
            NxLogcat.i("Writing Exception, Completed!");
        }
    }

    /**
     * Taken for Throwable-typed arguments, such as those from the uncaught handlers; unlike the
     * Exception overload it does not take the class lock.
     */
    public void writeException(Throwable e) {
        NxExceptionFileManager exceptionFileManager = NxExceptionFileManager.getInstance();
        String exceptionMeg = createExceptionMessage(e);
        NxLogcat.d("Exception Meg : " + exceptionMeg);
        exceptionFileManager.writeFile(NxContextManager.getInstance().getContext(), exceptionMeg);
        NxLogcat.i("Writing Exception, Completed!");
    }

    public List<Map<String, Object>> readException() {
        NxExceptionFileManager exceptionFileManager = NxExceptionFileManager.getInstance();

        synchronized(NxExceptionManager.class) {
            List<Map<String, Object>> exceptionMapList = exceptionFileManager.readFile(NxContextManager.getInstance().getContext());

            // A null or empty result returns null and leaves the file in place; a non-empty list
            // is returned only once, since the file is deleted after reading.
            if(exceptionMapList == null || exceptionMapList.isEmpty()) {
                return null;
            }

            // The delete result is only logged; records are returned even if the delete fails.
            boolean isDeleted = exceptionFileManager.deleteFile(NxContextManager.getInstance().getContext());
            NxLogcat.d("File Delete Success : "+ isDeleted);

            return exceptionMapList;
        }
    }

    public String createExceptionMessage(Throwable e) {
        Map<String, Object> exceptionMap = new HashMap<>();
        exceptionMap.put(EXCEPTION_TIMESYNC_KEY, NxLogInfo.getInstance().isTimeSync());
        exceptionMap.put(EXCEPTION_OCCURREDTIME_KEY, NxUtils.convertToTimeString(NxTimeManager.getInstance().getCurrentTime()));
        exceptionMap.put(EXCEPTION_MESSAGE_KEY, e.toString());
        // Seconds since SDK init, from elapsedRealtime minus the stored init uptime, for example
        // (125500 - 5000) / 1000d = 120.5.
        exceptionMap.put(EXCEPTION_SDKPLAYTIME_KEY, (SystemClock.elapsedRealtime() - NxTimeManager.getInstance().getInitUpTime()) / 1000d);
        // Log.getStackTraceString includes the message and cause chain, which getStackTraceMessage
        // does not.
        exceptionMap.put(EXCEPTION_STACKTRACE_KEY, Log.getStackTraceString(e));

        // The map is a HashMap, so the order of keys in the JSON is not fixed.
        Gson gson = new Gson();

        return gson.toJson(exceptionMap);
    }

    public void registerUncaughtExceptionHandlerInEntirety() {
        NxLogcat.i("Register uncaughtException Handler.");
        Thread exThread = Thread.currentThread();
        exThread.getUncaughtExceptionHandler();

        // Keeps the previous default handler so the crash is still passed on after being written.
        // Without one (a plain JVM host) the crash is printed, as the JVM would.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the process-wide default: a crash on any thread that falls back to the default
        // handler sets the flag, writes the record, then goes to the saved handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                NxLogcat.e("Post uncaughtException!");
                occurrenceUncaughtException = true;
                NxExceptionManager.getInstance().writeException(throwable);
                if (mDefaultUncaughtExceptionHandler != null) {
                    mDefaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
                } else {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public void registerUncaughtExceptionHandler(Thread eThread) {
        // For a live thread with no handler of its own this returns its ThreadGroup, so the
        // captured delegate still reaches group and default handling.
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = eThread.getUncaughtExceptionHandler();

        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                occurrenceUncaughtException = true;
                NxExceptionManager.getInstance().writeException(throwable);
                // Delegates with eThread, the thread this handler was installed on.
                defaultUncaughtExceptionHandler.uncaughtException(eThread, throwable);
            }
        };

        NxLogcat.i("set register Uncaught Exception Handler, thread name: " + eThread.getName());
        eThread.setUncaughtExceptionHandler(handler);
    }

    public boolean isOccurrenceUncaughtException() {return occurrenceUncaughtException;}

    public void setOccurrenceUncaughtException(boolean _isOccur) {
        occurrenceUncaughtException = _isOccur;
    }
}
