/*
 * Turns exceptions into JSON entries stored through a file manager and later hands them back as a
 * list of maps for an exception log. writeException builds one entry with createExceptionMessage
 * and passes it to writeFile; readException reads the entries with readFile and deletes the file
 * once a non-empty list came back. Both run under a lock on this class, so a write cannot land
 * between a read and the delete that follows it.
 */
package com.callalin.nexonanalyticssdk;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxExceptionManager {

	// Exception Body Key
	public static final String TYPE_SDK_EXCEPTION = "NXLog_Exception";
	public static final String EXCEPTION_ARRAY_KEY = "crashdumps";
	public static final String EXCEPTION_TIMESYNC_KEY = "exceptiontimesync";
	public static final String EXCEPTION_OCCURREDTIME_KEY = "occurredtime";
	public static final String EXCEPTION_MESSAGE_KEY = "exceptionmessage";
	public static final String EXCEPTION_SDKPLAYTIME_KEY = "sdkplaytime";
	public static final String EXCEPTION_STACKTRACE_KEY = "stacktrace";

	/**
	 * One frame per line, each ending in a newline; the exception's message and any cause chain
	 * are left out.
	 */
	public String getStackTraceMessage(final Exception e) {
		StackTraceElement[] stackTraces = e.getStackTrace();
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement stackTrace : stackTraces) {
			sb.append(stackTrace.toString() + "\n");
		}
		return sb.toString();
	}

	/**
	 * Keeps the caught exception's message and its stack frames, so the trace points at the
	 * original failure rather than at this method.
	 */
	public NxDatabaseException createNxDatabaseException(final Exception e) {
		String exceptionMessage = e.getMessage();

		NxDatabaseException nxDatabaseException = new NxDatabaseException(exceptionMessage);
		nxDatabaseException.setStackTrace(e.getStackTrace());
		return nxDatabaseException;
	}

	public void writeException(Exception e) {
		NxExceptionFileManager fileManager =
				new NxExceptionFileManager(NxContextManager.getInstance().getContext());
		synchronized (NxExceptionManager.class) {
			String message = createExceptionMessage(e);
			NxLogcat.d("Exception Meg : " + message);
			fileManager.writeFile(message);
			NxLogcat.i("Writing Exception, Completed!");
		}
	}

	public List<Map<String, Object>> readException() {
		NxExceptionFileManager fileManager =
				new NxExceptionFileManager(NxContextManager.getInstance().getContext());
		synchronized (NxExceptionManager.class) {
			List<Map<String, Object>> listException = fileManager.readFile();
			// Null and empty both return null and leave the file in place; deletion happens only
			// after a non-empty read.
			if (listException == null || listException.isEmpty()) {
				return null;
			}

			boolean isDeleted = fileManager.deleteFile();
			NxLogcat.d("File Delete Success : " + isDeleted);
			return listException;
		}
	}

	/**
	 * Builds a JSON object of five fields; sdkplaytime is seconds since the init uptime, e.g.
	 * 125500 ms elapsed with init at 5000 ms gives 120.5. The exception's toString carries both
	 * its class name and its message.
	 */
	public String createExceptionMessage(Exception e) {
		Map<String, Object> outputMap = new HashMap<String, Object>();
		outputMap.put(EXCEPTION_TIMESYNC_KEY, NxLogInfo.getInstance().isTimeSync());
		NxLogInfo nxLog = NxLogInfo.getInstance();
		long occuerTime = nxLog.getCurrentTime();
		boolean IsTransformation = nxLog.isTimeSync();
		String occuredtime = NxUtils.convertToTimeString(occuerTime, IsTransformation);

		outputMap.put(EXCEPTION_OCCURREDTIME_KEY, occuredtime);
		outputMap.put(EXCEPTION_MESSAGE_KEY, e.toString());
		long uptimes = SystemClock.elapsedRealtime();
		outputMap.put(EXCEPTION_SDKPLAYTIME_KEY,
				(uptimes - nxLog.getInitUpTime()) / 1000.0);
		outputMap.put(EXCEPTION_STACKTRACE_KEY, getStackTraceMessage(e));

		Gson gson = new Gson();
		return gson.toJson(outputMap);
	}
}
