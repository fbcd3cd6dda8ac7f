package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.INxLog;

import java.util.Map;

/**
 * A log of the game's own type: a body map, or a log the game hands in whose body is asked for
 * when the log is built.
 */
public class NxCustomLog extends NxLog {
    private final Map body;
    private final INxLog gameLog;

    public NxCustomLog(String typeName, Map body) {
        super(typeName, SUMMARY_TYPE_REQUESTED, true);
        this.body = body;
        this.gameLog = null;
    }

    public NxCustomLog(INxLog gameLog) {
        // The game log's type name is read once, here.
        super(gameLog.getTypeName(), SUMMARY_TYPE_REQUESTED, true);
        this.body = null;
        this.gameLog = gameLog;
    }

    @Override
    public Map getNxLogBody() {
        // A game log's body is asked for at each call, so it holds the game object's state at
        // build time.
        return gameLog != null ? gameLog.getNxLogBody() : body;
    }
}
