package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogManager;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.Map;

/**
 * What the engine did with the logs since the last summary ("NXLog_SdkSummary"): failed,
 * requested, sent and deleted counts per type, the period and the log server.
 */
public class NxSummaryLog extends NxLog {
    private Map<String, Object> body;

    public NxSummaryLog() {
        super("NXLog_SdkSummary", SUMMARY_TYPE_NOT_COUNTED, false);
    }

    /**
     * Takes the counts out of the store; false when there are none or the store fails (which
     * stops the engine).
     */
    public boolean createSummaryLogBody() {
        NxDatabase database = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
        try {
            // Popping takes the counts out of the store, so each count is reported once.
            Map<String, Object> summary = database.popSummaryInfo();
            if (summary == null) {
                return false;
            }
            // The old begin is read before it is replaced, e.g. begin at 10:00 and now at 10:05
            // reports that span and the next one starts at 10:05.
            long beginTime = database.getSummaryBeginTime();
            long currentTime = NxTimeManager.getInstance().getCurrentTime();
            // Now becomes the next begin time, so periods never overlap.
            database.updateSummaryBeginTime(currentTime);

            summary.put("begin_datetime", NxUtils.convertToTimeString(beginTime));
            summary.put("end_datetime", NxUtils.convertToTimeString(currentTime));
            summary.put("log_server_address", NxLogSendWorker.logSendHostUri);
            summary.put("log_server_protocol", NxLogSendWorker.logProtocol);
            body = summary;
            return true;
        } catch (NxDatabaseException e) {
            // The scheduler is stopped first; the error is then kept as a crash record for the
            // next start.
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
            return false;
        }
    }

    @Override
    public Map getNxLogBody() {
        return body;
    }
}
