/*
 * Keeps queued analytics log rows in a local SQLite database, together with per-batch base times
 * and summary counters. Each log row points at a log_common_info batch row through log_key, and
 * its stored passing_time is an offset that loadNxLogInfo adds to that batch's base_time before
 * writing a timestamp into the log text. connect() must run once before any query method, since
 * they all go through the dbConnection it sets. loadNxLogInfo fills shared buffers that
 * getBulkLog, getLogIds and getBulkNxLogType then hand out, so those getters are read after a
 * load. Summary rows are added per log type and outcome, and popSummaryInfo tallies and empties
 * them in one transaction.
 */
package com.callalin.nexonanalyticssdk.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.feature.summary.NxLogSummaryInfos;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One shared instance per process comes from getInstance; as a SQLiteOpenHelper, its schema
 * callbacks run when connect() first opens the file.
 */
public class NxDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "nxlog";
    /**
     * Compared with the version stored in the file: a lower stored version runs onUpgrade, and a
     * higher one runs onDowngrade, which rebuilds every table.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String TABLE_NAME_LOG_COMMON_INFO = "log_common_info";
    private static final String TABLE_NAME_LOG = "log";
    /**
     * onCreate never creates this table; the name appears only in DROP statements.
     */
    private static final String TABLE_NAME_FUNNELS = "funnels";
    private static final String TABLE_NAME_SUMMARY_INFO = "summary_info";
    private static final String TABLE_NAME_SUMMARY_SUB_INFO = "summary_sub_info";

    private static final String COLUMN_LOGID = "log_id";
    private static final String COLUMN_CONTENTS = "contents";
    private static final String COLUMN_PASSINGTIME = "passing_time";
    private static final String COLUMN_LOG_KEY = "log_key";
    private static final String COLUMN_LOG_TYPE = "log_type";
    /**
     * insertLog stores this as 1 or 0, and only rows with 1 are collected into loadedNxLogType and
     * passed on to summaries.
     */
    private static final String COLUMN_IS_NXLOG_TYPE = "is_nxlog_type";
    private static final String COLUMN_SUMMARY_BEGIN_TIME = "summary_begin_time";

    private static final String COLUMN_BASETIME = "base_time";
    private static final String COLUMN_TIMESYNC = "time_sync";
    private static final String COLUMN_SUMMARY_TYPE = "summary_type";

    /**
     * Values accepted by setSynchronous, which rejects anything outside 0 to 3.
     */
    interface SyncLevel {
        int OFF = 0;
        int NORMAL = 1;
        int FULL = 2;
        int EXTRA = 3;
    }
    interface JournalMode {
        String OFF = "OFF";
        String TRUNCATE = "TRUNCATE";
        String PERSIST = "PERSIST";
        String WAL = "WAL";
    }

    /**
     * Created by the first getInstance call with a non-null context and returned by every later
     * call.
     */
    private static NxDatabase instance;

    private final String QUERY_PRAGMA_SYNC = "PRAGMA synchronous=";
    private final String QUERY_PRAGMA_JOURNA = "PRAGMA journal_mode=";

    // Table
    private final String QUERY_CREATE_LOG_TABLE = "CREATE TABLE " + TABLE_NAME_LOG +
            "("+ COLUMN_LOGID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_CONTENTS + " TEXT, " +
            COLUMN_PASSINGTIME + " INTEGER, " +
            COLUMN_LOG_KEY + " INTEGER, " +
            COLUMN_LOG_TYPE + " TEXT, " +
            COLUMN_IS_NXLOG_TYPE + " INTEGER, " +
            "FOREIGN KEY(" + COLUMN_LOG_KEY + ") REFERENCES " + TABLE_NAME_LOG_COMMON_INFO + " (" + COLUMN_LOG_KEY + ")" +");";
    /**
     * Each row is one batch. AUTOINCREMENT makes a newer batch's key larger than every earlier
     * key, which getLatestLogKey and getOldestLogKey rely on when they order by log_key. time_sync
     * stays 0 until updateBaseTimeAndTimeSync sets it.
     */
    private final String QUERY_CREATE_LOG_COMMON_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_LOG_COMMON_INFO +
            "("+ COLUMN_LOG_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_BASETIME + " INTEGER, " +
            COLUMN_TIMESYNC + " INTEGER DEFAULT 0" + ")";

    /**
     * summary_type 1 to 4 is read by popSummaryInfo as failed, requested, sent or deleted. The
     * table has no key, so repeated rows are expected, and each one counts once.
     */
    private final String QUERY_CREATE_SUMMARY_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_SUMMARY_INFO +"("+
            COLUMN_LOG_TYPE + " TEXT, " +
            COLUMN_SUMMARY_TYPE + " INTEGER );";

    /**
     * Queries address the single row as rowid 1, so insertSummaryBeginTime has to run before
     * updateSummaryBeginTime has a row to change.
     */
    private final String QUERY_CREATE_SUMMARY_SUB_INFO_TABLE = "CREATE TABLE " + TABLE_NAME_SUMMARY_SUB_INFO +"("+
            COLUMN_SUMMARY_BEGIN_TIME + " INTEGER );";

    /**
     * IF EXISTS keeps removeFunnelDB and removeAllTables from failing on a schema that lacks one
     * of the tables.
     */
    private final String QUERY_DROP_TABLE = "DROP TABLE IF EXISTS '%s'";

    // Select Query
    private final String QUERY_SELECT_BASETIME = "SELECT base_time FROM log_common_info WHERE log_key = %d ";
    private final String QUERY_SELECT_COUNT = "SELECT COUNT(log_id) FROM log";
    /**
     * Because keys only grow, the lowest log_key is the oldest batch.
     */
    private final String QUERY_SELECT_LOG_KEY = "SELECT log_key FROM log_common_info ORDER BY log_key ASC LIMIT 1;";
    private final String QUERY_SELECT_LAST_LOG_KEY = "SELECT log_key FROM log_common_info ORDER BY log_key DESC LIMIT 1";
    /**
     * There is no ORDER BY, so rows come back in the table's default order; used by
     * getLogToDelete.
     */
    private final String QUERY_SELECT_LOG_INFO_WITH_LIMIT = "SELECT log_id, log_type, is_nxlog_type FROM log LIMIT %d;";
    /**
     * Joins each log row to its batch, so one pass yields the offset, the base time and the sync
     * flag. It returns rows of a single log_key only, oldest first by log_id, up to the limit.
     */
    private final String QUERY_SELECT_LOG = "SELECT log.log_id, log.contents, log.passing_time, log.log_type, log.is_nxlog_type, log_common_info.base_time, log_common_info.time_sync "+
            "FROM log INNER JOIN log_common_info ON log.log_key = log_common_info.log_key " +
            "WHERE log_common_info.log_key = %d " +
            "ORDER BY log.log_id ASC LIMIT %d " +
            ";";
    private final String QUERY_SELECT_SUMMARY_INFO = "SELECT log_type, summary_type FROM summary_info";
    /**
     * An empty table returns no row, and getSummaryBeginTime then falls back to 0.
     */
    private final String QUERY_SELECT_SUMMARY_BEGIN_TIME = "SELECT summary_begin_time FROM summary_sub_info WHERE ROWID = 1";

    // Insert Query
    private final String QUERY_INSERT_COMMON_BASE_TIME_VALUE = "INSERT INTO log_common_info ( base_time) VALUES ( %d );";
    /**
     * Both %s values sit inside single quotes, so insertLog passes them through escapeQuote first.
     * passing_time is placed before log_key here, which matches insertLog's format arguments.
     */
    private final String QUERY_INSERT_LOG = "INSERT INTO log ( contents, passing_time, log_key, log_type, is_nxlog_type) VALUES ( '%s', %d, %d, '%s', %d );";
    private final String QUERY_INSERT_SUMMARY_INFO = "INSERT INTO summary_info ( log_type, summary_type ) VALUES ( '%s', %d )";
    private final String QUERY_INSERT_SUMMARY_BEGIN_TIME = "INSERT INTO summary_sub_info ( summary_begin_time ) VALUES ( %d )";
    /**
     * %s becomes a comma-separated list of (log_type, summary_type) tuples built by
     * insertBulkSummaryInfo. With no column list, each tuple must follow the table's column order.
     */
    private final String QUERY_INSERT_BULK_SUMMARY_INFO = "INSERT INTO summary_info VALUES %s;";

    private final String QUERY_UPDATE_BASETIME_TIMESYNC = "UPDATE log_common_info SET base_time = %d, time_sync = %d  WHERE log_key = %d;";
    private final String QUERY_UPDATE_SUMMARY_BEGIN_TIME = "UPDATE summary_sub_info SET summary_begin_time = %d WHERE rowid = 1";

    // Delete Query
    private final String QUERY_DELETE_SUMMARY_INFO = "DELETE FROM summary_info";
    /**
     * Where clauses for SQLiteDatabase.delete, written without the WHERE keyword.
     */
    private final String QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY = "log_key = %d";
    /**
     * %s takes an id list such as "5,6,7 ", the form getLogIds returns.
     */
    private final String QUERY_DELETE_LOG_WHERE_SELECTED_LOGID = "log_id IN ( %s )";

    /**
     * Comma-separated ids of the rows added by the last loadNxLogInfo; getLogIds returns and
     * clears it.
     */
    private StringBuilder logIdCounterBuilder = new StringBuilder(1024 * 2);
    /**
     * Holds a bracketed, comma-joined array of log texts. loadNxLogInfo appends to it without
     * clearing it first, and only getBulkLog empties it.
     */
    private StringBuilder logContentBuilder = new StringBuilder(1024 * 40);
    /**
     * Holds entries for rows flagged is_nxlog_type 1 from the last non-empty load. It is cleared
     * at the start of such a load, and getBulkNxLogType returns it by reference.
     */
    private ArrayList<NxDatabaseLogData> loadedNxLogType = new ArrayList<>();

    /**
     * Set by connect(); before that, every query method ends in an exception.
     */
    private SQLiteDatabase dbConnection = null;
    /**
     * Used only through its getter and setter here; the default is 1000.
     */
    private int storageLimitCount = 1000;

    private NxDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * Returns null for a null context instead of throwing. After the first call, the context
     * argument is ignored.
     */
    public static NxDatabase getInstance(final Context context) {
        if (context == null) {
            return null;
        }

        if (instance == null) {
            instance = new NxDatabase(context);
        }
        return instance;
    }

    public int getStorageLimitCount() {
        return storageLimitCount;
    }
    public void setStorageLimitCount(int storageLimit) {
        // Zero or negative limits are ignored, so the previous limit stays.
        if (storageLimit <= 0 ) {
            return;
        }
        this.storageLimitCount = storageLimit;
    }

    public void connect() throws NxDatabaseException {
        try{
            // getWritableDatabase opens or creates the file. That runs onConfigure and then, as
            // needed, onCreate, onUpgrade or onDowngrade; any failure is logged and rethrown as
            // NxDatabaseException.
            dbConnection = getWritableDatabase();
        } catch (Exception e) {
            NxLogcat.e("DB connection Exception :" + e.toString());
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }

    /**
     * Runs only when the file has no schema yet. It builds the four current tables, and the
     * funnels table is not among them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        NxLogcat.i("DB tables are created.");
        db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
        db.execSQL(QUERY_CREATE_LOG_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
    }

    /**
     * Runs on every open, before the schema callbacks. With journal_mode OFF, SQLite keeps no
     * rollback journal, and with synchronous OFF it does not wait for writes to reach disk.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        setJournalMode(db, JournalMode.OFF);
        setSynchronous(db, SyncLevel.OFF);
    }

    /**
     * Each upgrade runs only one step. A stored version of 3 drops the funnels table, and a stored
     * version of 1 adds the summary columns and tables; any other old version, such as 2, matches
     * no case and changes nothing.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        NxLogcat.i("DB Upgrade, Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);

        if ( oldVersion < DATABASE_VERSION) {
            switch (oldVersion) {
                case 3:
                    removeFunnelDB(db);
                    break;
                case 1:
                    addSummaryDB(db);
                    break;
            }
        }
    }

    /**
     * Any file newer than this version loses all stored logs and summaries: every table is
     * dropped, the current schema is recreated, and then an internal stage message is sent.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        NxLogcat.i("DB downgrade, Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);
        removeAllTables(db);
        onCreate(db);
        NxInternalStage.getInstance().sendInternalStageLog(31,"The Database Downgrade is completed.");
    }

    public void removeFunnelDB(final SQLiteDatabase db) {
        NxLogcat.i("Sqlite table funnel Remove.");
        // SQL errors are logged and swallowed, so the upgrade still completes.
        try {
            final String dropFunnelTable = String.format(QUERY_DROP_TABLE,TABLE_NAME_FUNNELS);
            db.execSQL(dropFunnelTable);
        } catch(SQLException e) {
            NxLogcat.e(e.toString());
        }
    }

    public void removeAllTables(final SQLiteDatabase db) {
        NxLogcat.w("Sqlite All table Remove.");
        // The log table is dropped before log_common_info, which it references. If one drop fails,
        // the exception is logged and the drops after it are skipped.
        try {
            db.execSQL(String.format(QUERY_DROP_TABLE,TABLE_NAME_FUNNELS));
            db.execSQL(String.format(QUERY_DROP_TABLE,TABLE_NAME_SUMMARY_INFO));
            db.execSQL(String.format(QUERY_DROP_TABLE,TABLE_NAME_SUMMARY_SUB_INFO));
            db.execSQL(String.format(QUERY_DROP_TABLE,TABLE_NAME_LOG));
            db.execSQL(String.format(QUERY_DROP_TABLE,TABLE_NAME_LOG_COMMON_INFO));
        } catch(SQLException e) {
            NxLogcat.e(e.toString());
        }
    }

    /**
     * Checks sqlite_master for summary_info. Only when that table is absent does it add the two
     * log columns and create both summary tables, so a database that already has them is left
     * unchanged.
     */
    public void addSummaryDB(final SQLiteDatabase db) {
        try {
            final String queryTableCount = String.format("SELECT name FROM sqlite_master WHERE type='table' AND name ='%s'", TABLE_NAME_SUMMARY_INFO);
            final Cursor cursor = db.rawQuery(queryTableCount,null);

            try {
                // On an empty result, moveToFirst leaves the cursor after the last row, so
                // isAfterLast signals that no such table exists.
                cursor.moveToFirst();
                // Only upgrade when the summary table does not exist yet
                if (cursor.isAfterLast()) {
                    db.execSQL("ALTER TABLE log ADD COLUMN log_type TEXT ");
                    db.execSQL("ALTER TABLE log ADD COLUMN is_nxlog_type INTEGER ");
                    db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
                    db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure, including a failed ALTER, is only logged; onUpgrade then returns
            // normally and the helper records the new version.
            NxLogcat.e(e.getMessage());
        }
    }

    public void setJournalMode(SQLiteDatabase db, String journalMode) {
        try {
            final String setJournal = QUERY_PRAGMA_JOURNA + journalMode;
            Cursor cursor = db.rawQuery(setJournal,null);
            try {
                cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } catch(Exception e) {
            NxLogcat.e(e.getMessage());
        }
    }

    public void setSynchronous(SQLiteDatabase db, int mode) {
        // Only 0 to 3 pass, as listed in SyncLevel. Unlike setJournalMode, execSQL errors here are
        // not caught, so a failure during onConfigure reaches connect().
        if ( mode < 0 || mode > 3) {
            NxLogcat.w("Sqlite Sync level Out of range.");
            return;
        }
        db.execSQL(QUERY_PRAGMA_SYNC + mode);
    }

    /**
     * For statements that return no rows; a failure is logged with the full SQL and rethrown as
     * NxDatabaseException.
     */
    private void executeSqlQuery(String sqlQuery) throws NxDatabaseException {
        try {
            dbConnection.execSQL(sqlQuery);
        } catch (Exception e) {
            NxLogcat.e("Exception " + e.toString() + ", Query : " + sqlQuery );
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }
    /**
     * The caller owns the returned cursor, and every caller here closes it in a finally block. It
     * declares Exception so that each caller wraps failures itself.
     */
    private Cursor executeSqlQueryForCursor(String sqlQuery) throws Exception {
        return dbConnection.rawQuery(sqlQuery,null);
    }

    // Escape single quotes for use inside a quoted SQL string literal
    private static String escapeQuote(String value) {
        // A doubled quote becomes a literal quote inside '...', so it's becomes it''s. Null passes
        // through, and String.format then writes the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }


    public synchronized long getBaseTime(long logKey) throws NxDatabaseException {
        // Stays 0 when no batch has this key, so a missing key looks the same as a stored base
        // time of 0.
        long baseTime = 0;
        // Locale.US keeps %d as plain ASCII digits whatever the device locale is.
        final String sqlQuery = String.format(Locale.US, QUERY_SELECT_BASETIME, logKey);
        try {
            final Cursor cursor = executeSqlQueryForCursor(sqlQuery);
            try {
                cursor.moveToFirst();
                if (cursor.isAfterLast() == false) {
                    baseTime = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + sqlQuery);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
        return baseTime;
    }
    public synchronized long getLatestLogKey() throws NxDatabaseException {
        // AUTOINCREMENT keys start at 1, so the 0 returned for an empty table means there is no
        // batch.
        long logKey = 0;
        try {
            final Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_LAST_LOG_KEY);
            try {
                cursor.moveToFirst();
                if (cursor.isAfterLast() == false) {
                    logKey = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + QUERY_SELECT_LAST_LOG_KEY);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
        return logKey;
    }
    public synchronized long getOldestLogKey() throws NxDatabaseException {
        // Returns the smallest batch key, or 0 when there are no batches.
        long logKey = 0;
        try {
            final Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_LOG_KEY);
            try {
                cursor.moveToFirst();
                if (cursor.isAfterLast() == false) {
                    logKey = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + QUERY_SELECT_LOG_KEY);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
        return logKey;
    }
    public synchronized int getLogCount() throws NxDatabaseException {
        final String strQueryCount = QUERY_SELECT_COUNT;
        int rowCount = 0;
        try {
            Cursor cursor = executeSqlQueryForCursor(strQueryCount);
            try {
                cursor.moveToFirst();
                if (cursor.isAfterLast() == false) {
                    rowCount = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + strQueryCount);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
        return rowCount;
    }

    // Add time information to log contents
    public void fillInLogContents(int dscIndex, StringBuilder logBuilder, long logTime, boolean timeSync) {
        // Finds the first 24-character placeholder at or after dscIndex and puts the formatted
        // time in its place, then puts true or false in place of the first XXXXX at or after
        // dscIndex. Starting at dscIndex keeps earlier entries in the shared builder from
        // matching. Both placeholders have to be present, since indexOf returns -1 otherwise and
        // replace then throws.
        int indexOfStr = logBuilder.indexOf("YYYY-MM-DDTHH:MM:SS.SSSZ", dscIndex);
        logBuilder.replace(indexOfStr, indexOfStr + 24, NxUtils.convertToTimeString(logTime));
        indexOfStr = logBuilder.indexOf("XXXXX", dscIndex);
        logBuilder.replace(indexOfStr, indexOfStr + 5, String.valueOf(timeSync));
    }

    // =============================================================================================
    //  Public Get Function
    // =============================================================================================
    public String getBulkLog() {
        // Returns the array built by loadNxLogInfo and empties the buffer, so a second call
        // returns an empty string.
        final String bulkData = logContentBuilder.toString();
        logContentBuilder.setLength(0);
        return bulkData;
    }
    public List<NxDatabaseLogData> getBulkNxLogType() {
        // The next non-empty load clears this same list.
        return loadedNxLogType;
    }
    public String getLogIds() {
        // Returns ids such as "12,13,14 ", with a space where the last comma was, ready for
        // deleteLog(String). It also clears the buffer.
        final String logIds = logIdCounterBuilder.toString();
        logIdCounterBuilder.setLength(0);
        return logIds;
    }

    // =============================================================================================
    //  Insert Log to DataBase
    // =============================================================================================
    public synchronized void insertBaseTimeAndCreateLogKey(long baseTime) throws NxDatabaseException {
        // The new batch key is not returned, so callers read it back with getLatestLogKey.
        final String sqlQuery = String.format(Locale.US, QUERY_INSERT_COMMON_BASE_TIME_VALUE, baseTime);
        executeSqlQuery(sqlQuery);
    }
    public synchronized void insertLog(final String contents, final long logKey, final long passingTime, final String logType, final boolean isNxLog) throws NxDatabaseException {
        // isNxLog is stored as 1 or 0, and passingTime is the offset that loadNxLogInfo later adds
        // to the batch's base time.
        final String sqlQuery = String.format(Locale.US, QUERY_INSERT_LOG, escapeQuote(contents), passingTime, logKey, escapeQuote(logType), isNxLog ? 1 : 0);
        executeSqlQuery(sqlQuery);
    }

    // =============================================================================================
    //  Update and load logs
    // =============================================================================================
    public synchronized void updateBaseTimeAndTimeSync(final long baseTime, final boolean isTimeSync, final long logKey) throws NxDatabaseException {
        final String sqlQuery = String.format(Locale.US, QUERY_UPDATE_BASETIME_TIMESYNC, baseTime, isTimeSync ? 1 : 0, logKey);
        executeSqlQuery(sqlQuery);
    }
    /**
     * Builds one array of up to limitCount log texts for a single batch, oldest first. The count
     * it returns is every row the query found, including rows skipped for null contents.
     */
    public synchronized int loadNxLogInfo(final long logKey, int limitCount) throws NxDatabaseException {
        long temp_passingtime;
        try {
            final String sqlQuery = String.format(Locale.US, QUERY_SELECT_LOG, logKey, limitCount);
            final Cursor cursor = executeSqlQueryForCursor(sqlQuery);

            try {
                cursor.moveToFirst();
                final int rowCount = cursor.getCount();
                // An empty result returns before touching any buffer, so the ids and list from the
                // previous load stay as they were.
                if (rowCount == 0) {
                    return 0;
                }

                // Ids and types are reset for each load, but logContentBuilder only gets an
                // opening bracket appended.
                loadedNxLogType.clear();
                logIdCounterBuilder.setLength(0);
                logContentBuilder.append("[");

                while (cursor.isAfterLast() == false) {
                    final long id = cursor.getLong(0);
                    final String text = cursor.getString(1);
                    // A row with null contents is skipped completely. Its id is not added, so a
                    // delete driven by getLogIds leaves it in the table.
                    if (text == null) {
                        cursor.moveToNext();
                        continue;
                    }
                    temp_passingtime = cursor.getLong(2);
                    final String traceLogType = cursor.getString(3);
                    int nxLogFlag = cursor.getInt(4);
                    long nxLogTime = cursor.getLong(5);
                    boolean isTimeSync = (cursor.getInt(6) == 1);
                    // For example, base_time 1000000 and passing_time 250 give 1000250 as the time
                    // written into the text.
                    temp_passingtime += nxLogTime;

                    // Records where this entry starts, so the placeholder search cannot land in an
                    // earlier entry.
                    int dscIndex = logContentBuilder.length();
                    logContentBuilder.append(text);
                    fillInLogContents(dscIndex, logContentBuilder, temp_passingtime, isTimeSync);
                    logContentBuilder.append(",");
                    logIdCounterBuilder.append(id +",");

                    if (nxLogFlag == 1) {
                        NxDatabaseLogData data = new NxDatabaseLogData();
                        data.setNxlogFlag(nxLogFlag);
                        data.setLogType(traceLogType);
                        loadedNxLogType.add(data);
                    }

                    cursor.moveToNext();
                }
                // Overwrites the trailing commas: ids "5,6," become "5,6 " and texts "[a,b,"
                // become "[a,b]".
                logIdCounterBuilder.setCharAt(logIdCounterBuilder.length() - 1, ' ');
                logContentBuilder.setCharAt(logContentBuilder.length() - 1, ']');
                return  rowCount;
            } finally {
                cursor.close();
            }
        } catch (Exception exception) {
            // Unlike the other readers, this path does not log; the wrapped exception goes
            // straight to the caller.
            throw NxExceptionManager.getInstance().createNxDatabaseException(exception);
        }
    }

    // Delete data Where
    public synchronized int deleteSqlQuery(String tableName, String strWhere) throws NxDatabaseException {
        try {
            // Returns the number of rows removed. strWhere is used as given, and
            // SQLiteDatabase.delete removes every row when the where clause is null.
            return dbConnection.delete(tableName, strWhere, null);
        } catch (Exception e) {
            NxLogcat.e("Exception " + e.toString());
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }
    public synchronized boolean deleteLogKey(final long logKey) throws NxDatabaseException {
        // Returns true only when exactly one batch row was removed, and false for a missing key.
        // The log rows of that batch are not touched here.
        final String strWhere = String.format(Locale.US, QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY, logKey);
        int response = deleteSqlQuery(TABLE_NAME_LOG_COMMON_INFO, strWhere);
        return (response == 1);
    }

    public int deleteLog(List<NxDatabaseLogData> dataList) throws NxDatabaseException {
        // Null or empty input deletes nothing and returns 0. This overload is not synchronized
        // itself, but deleteSqlQuery is.
        if (dataList == null || dataList.isEmpty()) {
            NxLogcat.w("delete DataList null or empty : " + dataList);
            return 0;
        }

        StringBuilder builder = new StringBuilder();
        for (NxDatabaseLogData data : dataList) {
            builder.append(data.getLogId());
            builder.append(",");
        }
        // Turns "3,4,9," into "3,4,9 " for the IN list.
        builder.setCharAt(builder.length() - 1, ' ');
        return deleteLog(builder.toString());
    }
    public int deleteLog(final String logIds) throws NxDatabaseException {
        final String strWhere = String.format(QUERY_DELETE_LOG_WHERE_SELECTED_LOGID, logIds);
        return deleteSqlQuery(TABLE_NAME_LOG, strWhere);
    }

    // =============================================================================================
    //  Summary Info
    // =============================================================================================
    public synchronized void insertSummaryInfo(String logType, int flag) throws NxDatabaseException {
        // flag is stored as summary_type, which popSummaryInfo reads as 1 failed, 2 requested, 3
        // sent or 4 deleted.
        final String sqlQuery = String.format(Locale.US, QUERY_INSERT_SUMMARY_INFO, escapeQuote(logType), flag);
        executeSqlQuery(sqlQuery);
    }
    public synchronized List<NxDatabaseLogData> getLogToDelete(final int count) throws NxDatabaseException {
        // Returns null for a count of zero or less. Otherwise it returns up to count rows in table
        // order, each with id, type and flag, ready for deleteLog(List); an empty table gives an
        // empty list.
        if (count <= 0) {
            NxLogcat.e("Delete count less than 0.");
            return null;
        }

        String sqlQuery = String.format(Locale.US, QUERY_SELECT_LOG_INFO_WITH_LIMIT, count);
        try {
            final Cursor cursor = executeSqlQueryForCursor(sqlQuery);
            try {
                cursor.moveToFirst();
                List<NxDatabaseLogData> list = new ArrayList<>();
                while (cursor.isAfterLast() == false) {
                    NxDatabaseLogData data = new NxDatabaseLogData();
                    data.setLogId(cursor.getLong(0));
                    data.setLogType(cursor.getString(1));
                    data.setNxlogFlag(cursor.getInt(2));
                    list.add(data);
                    cursor.moveToNext();
                }
                return list;
            } finally {
                cursor.close();
            }
        } catch (Exception exception) {
            NxLogcat.e("Exception : " + exception.toString() + ", Query : " + sqlQuery);
            throw NxExceptionManager.getInstance().createNxDatabaseException(exception);
        }
    }

    // =============================================================================================
    //  BeginTime Info
    // =============================================================================================
    public synchronized long getSummaryBeginTime() throws NxDatabaseException {
        // Stays 0 until insertSummaryBeginTime has added the row.
        long summaryBeginTime = 0;
        try {
            final Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_SUMMARY_BEGIN_TIME);
            try {
                cursor.moveToFirst();
                if (cursor.isAfterLast() == false) {
                    summaryBeginTime = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + QUERY_SELECT_SUMMARY_BEGIN_TIME);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
        return summaryBeginTime;
    }

    public synchronized void updateSummaryBeginTime(long beginTime) throws NxDatabaseException {
        // When rowid 1 does not exist, the UPDATE matches nothing and changes nothing.
        final String sqlQuery = String.format(Locale.US, QUERY_UPDATE_SUMMARY_BEGIN_TIME,beginTime);
        executeSqlQuery(sqlQuery);
    }
    public synchronized void insertSummaryBeginTime(long time) throws NxDatabaseException {
        // Each call adds a row, but only the row at rowid 1 is ever read or updated.
        final String sqlQuery = String.format(Locale.US, QUERY_INSERT_SUMMARY_BEGIN_TIME,time);
        executeSqlQuery(sqlQuery);
    }

    // =============================================================================================
    //  Summary INSERT in bulk, at most 500 records per query
    // =============================================================================================
    public synchronized void insertBulkSummaryInfo(List<NxDatabaseLogData> loggedNxLogType, int summaryInfoLogType) throws NxDatabaseException {
        // Null or empty input does nothing. Entries whose flag is not 1 are skipped, and each
        // remaining one becomes one summary_info row with the given type.
        if (loggedNxLogType == null || loggedNxLogType.size() == 0) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        String logType;
        int dataCnt = 0;
        for (NxDatabaseLogData log : loggedNxLogType) {
            if (log.getNxlogFlag() != 1) {
                continue;
            }
            logType = log.getLogType();

            builder.append("('");
            builder.append(escapeQuote(logType));
            builder.append("',");
            builder.append(summaryInfoLogType);
            builder.append("),");

            // For example, 1200 flagged entries send queries of 500 and 500 in the loop, then the
            // last 200 after it. Resetting the builder and the counter after each query starts the
            // next tuple list empty.
            if (++dataCnt >= 500) {
                builder.setCharAt(builder.length() - 1, ' ');
                final String sqlQuery = String.format(QUERY_INSERT_BULK_SUMMARY_INFO, builder.toString());
                executeSqlQuery(sqlQuery);
                builder.setLength(0);
                NxLogcat.i("Do insert Bulk Summary Log .. 500 count upper, dataCnt : " + dataCnt);
                dataCnt = 0;
            }
        }
        NxLogcat.i("Bulk insert dataCnt : " + dataCnt);

        // Skips the last query when nothing is left, such as exactly 500 entries or none flagged,
        // because setCharAt on an empty builder would throw.
        if (dataCnt == 0) {
            return;
        }

        // Replaces the last comma, so ('a',3),('b',3), ends in a space instead.
        builder.setCharAt(builder.length() - 1, ' ');
        final String sqlQuery = String.format(QUERY_INSERT_BULK_SUMMARY_INFO, builder.toString());
        executeSqlQuery(sqlQuery);
    }

    // =============================================================================================
    //  Summary pop: read and clear the Summary Info table
    // =============================================================================================
    public synchronized Map<String, Object> popSummaryInfo() throws NxDatabaseException {
        // Counts summary_info rows into four totals and four per-type maps, deletes every row in
        // the same transaction, and passes the results to NxLogSummaryInfos. A failure rolls the
        // delete back, so the rows stay for the next call.
        int failed = 0;
        int requested = 0;
        int sent = 0;
        int deleted = 0;

        Map<String, Integer> failedInfo = new HashMap<>();
        Map<String, Integer> requestedInfo = new HashMap<>();
        Map<String, Integer> sentInfo = new HashMap<>();
        Map<String, Integer> deletedInfo = new HashMap<>();

        String logType;
        int summaryType;

        try {
            // Started before the select, so the counts and the DELETE cover the same rows.
            dbConnection.beginTransaction();

            final Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_SUMMARY_INFO);
            try {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    logType = cursor.getString(0);
                    summaryType = cursor.getInt(1);

                    // summary_type values other than 1 to 4 match no case: they are not counted,
                    // but the delete still removes them.
                    switch (summaryType) {
                        case 1:
                            // Adds one to this type's count, starting from 0 the first time the
                            // type appears.
                            failedInfo.put(logType, (failedInfo.containsKey(logType) ? failedInfo.get(logType) : 0) + 1);
                            failed++;
                            break;

                        case 2:
                            requestedInfo.put(logType, (requestedInfo.containsKey(logType) ? requestedInfo.get(logType) : 0) + 1);
                            requested++;
                            break;

                        case 3:
                            sentInfo.put(logType, (sentInfo.containsKey(logType) ? sentInfo.get(logType) : 0) + 1);
                            sent++;
                            break;

                        case 4:
                            deletedInfo.put(logType, (deletedInfo.containsKey(logType) ? deletedInfo.get(logType) : 0) + 1);
                            deleted++;
                            break;
                    }
                    cursor.moveToNext();
                }
                executeSqlQuery(QUERY_DELETE_SUMMARY_INFO);
                // Commits when endTransaction runs; an exception thrown before this line skips it,
                // and endTransaction then rolls back.
                dbConnection.setTransactionSuccessful();
            } finally {
                // The cursor is closed and the transaction ended whether the body succeeded or
                // threw.
                cursor.close();
                dbConnection.endTransaction();
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.getMessage());
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }

        NxLogSummaryInfos nxLogSummaryInfos = NxLogSummaryInfos.getInstance();
        Map<String, Object> summaryInfoText = new HashMap<>();

        // Each category goes in with its per-type map, output key and total, and NxLogSummaryInfos
        // decides what is added to summaryInfoText.
        nxLogSummaryInfos.checkAndSetSummary(failedInfo, summaryInfoText, "failed_messages", failed);
        nxLogSummaryInfos.checkAndSetSummary(requestedInfo, summaryInfoText, "requested_messages", requested);
        nxLogSummaryInfos.checkAndSetSummary(sentInfo, summaryInfoText, "sent_messages", sent);
        nxLogSummaryInfos.checkAndSetSummary(deletedInfo, summaryInfoText, "deleted_messages", deleted);

        // Callers get null instead of an empty map when no category was added.
        if (summaryInfoText.isEmpty()) {
            return null;
        } else {
            return summaryInfoText;
        }
    }
}
