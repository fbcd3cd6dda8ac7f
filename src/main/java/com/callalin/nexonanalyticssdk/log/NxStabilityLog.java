package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * A stage or error log ("stability"): the stage, the previous stage and an error code.
 */
public class NxStabilityLog extends NxLog {
    /**
     * One body per log; building again overwrites the same keys, and an earlier comment stays when
     * the later build has none.
     */
    private final Map<String, Object> body = new HashMap<>();

    public NxStabilityLog(int summaryType) {
        super(NxLogInfo.KEY_STABILITY_TYPE, summaryType, true);
    }

    public void createStageBody(int stageCode, String comment) {
        // A stage is told with the last stage as its previous one and the invalid code as its
        // error.
        createBody(stageCode, NxLogInfo.getInstance().getPrevStage(), NxLogInfo.VALUE_STAGE_INVALID_CODE, comment);
    }

    /**
     * An error is told at the last stage, with no previous stage.
     */
    public void createErrorBody(int errorCode, String comment) {
        createBody(NxLogInfo.getInstance().getPrevStage(), NxLogInfo.VALUE_STAGE_INVALID_CODE, errorCode, comment);
    }

    private void createBody(int stage, int prevStage, int errorCode, String comment) {
        body.put(NxLogInfo.KEY_STAGE_CODE, stage);
        body.put(NxLogInfo.KEY_PREV_STAGE_CODE, prevStage);
        body.put(NxLogInfo.KEY_ERROR_CODE, errorCode);
        if (comment != null) {
            body.put(NxLogInfo.KEY_COMMENT, comment);
        }
    }

    @Override
    public Map getNxLogBody() {
        return body;
    }
}
