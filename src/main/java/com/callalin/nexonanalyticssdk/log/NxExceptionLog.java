package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The crash records stored since the last start ("NXLog_Exception"), under "crashdumps".
 */
public class NxExceptionLog extends NxLog {
    /**
     * Null until createLogBody succeeds, so that must run before the log is built.
     */
    private Map<String, Object> body;

    public NxExceptionLog() {
        super("NXLog_Exception", SUMMARY_TYPE_NOT_COUNTED, false);
    }

    /**
     * Reads (and removes) the stored records; false when there are none.
     */
    public boolean createLogBody() {
        List<Map<String, Object>> dumps = NxExceptionManager.getInstance().readException();
        // Null means no records; an empty list still builds a log.
        if (dumps == null) {
            return false;
        }
        body = new HashMap<>();
        body.put(NxExceptionManager.EXCEPTION_ARRAY_KEY, dumps);
        return true;
    }

    @Override
    public Map getNxLogBody() {
        return body;
    }
}
