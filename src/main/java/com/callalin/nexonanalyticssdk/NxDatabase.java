/*
 * Stores analytics log entries in a local SQLite database and hands them back in batches for
 * sending. A single process-wide helper owns one writable connection. connect() opens it, and
 * every query method uses it, so connect() must run first. Each log row points to a common-info
 * row holding a base time and a time-sync flag. loadNxLogInfo joins the two tables, rebuilds each
 * entry's contents with absolute times into a shared bracketed array buffer, and records the
 * loaded ids for getBulkLog, getLogIds and deleteLog. Separate tables hold per-type summary
 * counters, one summary begin time and funnel names; popSummaryInfo reads and clears the counters
 * in one transaction.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Extends SQLiteOpenHelper, so Android creates the schema or upgrades it to DATABASE_VERSION when
 * the connection is first opened.
 */
class NxDatabase extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "nxlog";
	/**
	 * Raising this makes the helper call onUpgrade with the stored version; onUpgrade handles
	 * stored versions 1 and 2.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String TABLE_NAME_LOG = "log";
	private static final String TABLE_NAME_LOG_COMMON_INFO = "log_common_info";
	private static final String TABLE_NAME_SUMMARY_INFO = "summary_info";
	private static final String TABLE_NAME_SUMMARY_SUB_INFO = "summary_sub_info";

	private static final String TABLE_NAME_FUNNELS = "funnels";

	private static final String COLUMN_LOGID = "log_id";
	private static final String COLUMN_CONTENTS = "contents";
	private static final String COLUMN_PASSINGTIME = "passing_time";
	private static final String COLUMN_LOG_KEY = "log_key";
	private static final String COLUMN_BASETIME = "base_time";
	private static final String COLUMN_TIMESYNC = "time_sync";
	private static final String COLUMN_SUMMARY_TYPE = "summary_type";
	private static final String COLUMN_SUMMARY_BEGIN_TIME = "summary_begin_time";

	private static final String COLUMN_LOG_TYPE = "log_type";
	private static final String COLUMN_IS_NXLOG_TYPE = "is_nxlog_type";

	private static final String COLUMN_FUNNEL_ID = "funnel_id";
	private static final String COLUMN_FUNNEL_NAME = "funnel_name";

	/**
	 * The value is appended directly after the '=' by setSynchronous and setJournalMode.
	 */
	private final String QUERY_PRAGMA_SYNC = "PRAGMA synchronous=";
	private final String QUERY_PRAGMA_JOURNA = "PRAGMA journal_mode=";

	/**
	 * Each log row references a common-info row through log_key; the AUTOINCREMENT log_id gives
	 * insertion order, which QUERY_SELECT_LOG sorts by.
	 */
	private final String QUERY_CREATE_LOG_TABLE = "CREATE TABLE " + TABLE_NAME_LOG
			+ "(" +	COLUMN_LOGID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_CONTENTS + " TEXT, " + COLUMN_PASSINGTIME + " INTEGER, "
			+ COLUMN_LOG_KEY + " INTEGER, " + COLUMN_LOG_TYPE + " TEXT, "
			+ COLUMN_IS_NXLOG_TYPE + " INTEGER, "
			+ "FOREIGN KEY(" + COLUMN_LOG_KEY + ") REFERENCES "
			+ TABLE_NAME_LOG_COMMON_INFO + " (" + COLUMN_LOG_KEY + ")"
			+ ");";
	/**
	 * time_sync defaults to 0, so a newly created key reads as unsynced until
	 * updateBaseTimeAndTimeSync sets it.
	 */
	private final String QUERY_CREATE_LOG_COMMON_INFO_TABLE = "CREATE TABLE "
			+ TABLE_NAME_LOG_COMMON_INFO + "(" + COLUMN_LOG_KEY
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_BASETIME
			+ " INTEGER, " +COLUMN_TIMESYNC+ " INTEGER DEFAULT 0)";

	private final String QUERY_CREATE_SUMMARY_INFO_TABLE = "CREATE TABLE "
			+ TABLE_NAME_SUMMARY_INFO + "(" + COLUMN_LOG_TYPE + " TEXT, "
			+ COLUMN_SUMMARY_TYPE + " INTEGER "
			+ ");";
	/**
	 * Only the row with rowid 1 is ever read or updated (QUERY_SELECT_SUMMARY_BEGIN_TIME,
	 * QUERY_UPDATE_SUMMARY_BEGIN_TIME).
	 */
	private final String QUERY_CREATE_SUMMARY_SUB_INFO_TABLE = "CREATE TABLE "
			+ TABLE_NAME_SUMMARY_SUB_INFO + "(" + COLUMN_SUMMARY_BEGIN_TIME
			+ " INTEGER "
			+ ");";

	private final String QUERY_CREATE_FUNNELS_TABLE = "CREATE TABLE "
			+ TABLE_NAME_FUNNELS + " ( "
			+ COLUMN_FUNNEL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_FUNNEL_NAME + " TEXT  "
			+ ");";

	/**
	 * The %d placeholders are filled with String.format(Locale.US, ...), so numbers stay plain
	 * ASCII digits.
	 */
	private final String QUERY_SELECT_BASETIME = "SELECT "
			+ COLUMN_BASETIME + " FROM " + TABLE_NAME_LOG_COMMON_INFO
			+ " WHERE " + COLUMN_LOG_KEY + " = %d ";

	private final String QUERY_SELECT_FUNNEL_NAMES = "SELECT "
			+ COLUMN_FUNNEL_NAME + " FROM " + TABLE_NAME_FUNNELS;

	private final String QUERY_SELECT_COUNT = "SELECT COUNT(" + COLUMN_LOGID
			+ ") FROM " + TABLE_NAME_LOG;
	/**
	 * Ascending order with LIMIT 1 yields the smallest, oldest key; QUERY_SELECT_LAST_LOG_KEY
	 * below uses DESC for the newest.
	 */
	private final String QUERY_SELECT_LOG_KEY = "SELECT "
			+ COLUMN_LOG_KEY + " FROM " + TABLE_NAME_LOG_COMMON_INFO
			+ " ORDER BY " + COLUMN_LOG_KEY + " ASC LIMIT 1;";

	private final String QUERY_SELECT_LAST_LOG_KEY = "SELECT "
			+ COLUMN_LOG_KEY + " FROM " + TABLE_NAME_LOG_COMMON_INFO
			+ " ORDER BY " + COLUMN_LOG_KEY + " DESC LIMIT 1";

	private final String QUERY_SELECT_LOG_INFO_WITH_LIMIT = "SELECT "
			+ COLUMN_LOGID + ", " + COLUMN_LOG_TYPE + ", "+ COLUMN_IS_NXLOG_TYPE
			+ " FROM " + TABLE_NAME_LOG + " LIMIT %d;";


	/**
	 * loadNxLogInfo reads these seven columns by index 0 to 6, so their order here must match the
	 * reads there.
	 */
	private final String QUERY_SELECT_LOG = "SELECT " + TABLE_NAME_LOG
			+ "." + COLUMN_LOGID + ", " + TABLE_NAME_LOG
			+ "." + COLUMN_CONTENTS + ", " + TABLE_NAME_LOG + "."
			+ COLUMN_PASSINGTIME + ", " + TABLE_NAME_LOG + "."
			+ COLUMN_LOG_TYPE + ", " + TABLE_NAME_LOG + "."
			+ COLUMN_IS_NXLOG_TYPE + ", " + TABLE_NAME_LOG_COMMON_INFO + "."
			+ COLUMN_BASETIME + ", " + TABLE_NAME_LOG_COMMON_INFO + "."
			+ COLUMN_TIMESYNC
			+ " FROM " + TABLE_NAME_LOG + " INNER JOIN "
			+ TABLE_NAME_LOG_COMMON_INFO + " ON " + TABLE_NAME_LOG + "."
			+ COLUMN_LOG_KEY + " = " + TABLE_NAME_LOG_COMMON_INFO + "."
			+ COLUMN_LOG_KEY + " WHERE " + TABLE_NAME_LOG_COMMON_INFO
			+ "." + COLUMN_LOG_KEY + " = %d "
			+ "ORDER BY " + TABLE_NAME_LOG + "." + COLUMN_LOGID
			+ " ASC LIMIT %d ;";





	private final String QUERY_SELECT_SUMMARY_INFO = "SELECT "
			+ COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE + " FROM "
			+ TABLE_NAME_SUMMARY_INFO;

	private final String QUERY_SELECT_SUMMARY_BEGIN_TIME = "SELECT "
			+ COLUMN_SUMMARY_BEGIN_TIME + " FROM " + TABLE_NAME_SUMMARY_SUB_INFO
			+ " WHERE ROWID = 1";

	private final String QUERY_INSERT_FUNNEL_NAME = "INSERT INTO "
			+ TABLE_NAME_FUNNELS + " ( "
			+ COLUMN_FUNNEL_NAME
			+ " ) VALUES ( '%s' )";

	private final String QUERY_INSERT_COMMON_BASE_TIME_VALUE = "INSERT INTO "
			+ TABLE_NAME_LOG_COMMON_INFO + " ( "
			+ COLUMN_BASETIME
			+ ") VALUES ( %d );";

	/**
	 * The text values sit inside '%s' quotes, so callers pass them through escapeQuote; format
	 * order is contents, passing_time, log_key, log_type, is_nxlog_type.
	 */
	private final String QUERY_INSERT_LOG = "INSERT INTO "
			+ TABLE_NAME_LOG
			+ " ( " + COLUMN_CONTENTS + ", " + COLUMN_PASSINGTIME
			+ ", "+ COLUMN_LOG_KEY + ", " + COLUMN_LOG_TYPE + ", "
			+ COLUMN_IS_NXLOG_TYPE + ") VALUES ( '%s', %d"
			+ ", %d, '%s', %d );";

	private final String QUERY_INSERT_SUMMARY_INFO = "INSERT INTO "
			+ TABLE_NAME_SUMMARY_INFO + " ( "
			+ COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE
			+ " ) VALUES ( '%s', %d )";

	private final String QUERY_INSERT_SUMMARY_BEGIN_TIME = "INSERT INTO "
			+ TABLE_NAME_SUMMARY_SUB_INFO + " ( "
			+ COLUMN_SUMMARY_BEGIN_TIME + " ) VALUES ( %d )";

	/**
	 * %s takes a preassembled tuple list such as ('a',1),('b',1); there is no column list, so each
	 * tuple must follow table order: log_type, then summary_type.
	 */
	private final String QUERY_INSERT_BULK_SUMMARY_INFO = "INSERT INTO "+TABLE_NAME_SUMMARY_INFO +" VALUES %s;";

	private final String QUERY_UPDATE_BASETIME_TIMESYNC = "UPDATE "
			+ TABLE_NAME_LOG_COMMON_INFO + " SET " + COLUMN_BASETIME
			+ " = %d, "+ COLUMN_TIMESYNC + " = %d " + " WHERE "
			+ COLUMN_LOG_KEY + " = %d;";

	private final String QUERY_UPDATE_SUMMARY_BEGIN_TIME = "UPDATE "
			+ TABLE_NAME_SUMMARY_SUB_INFO
			+ " SET " + COLUMN_SUMMARY_BEGIN_TIME
			+ " = %d WHERE rowid = 1";

	private final String QUERY_DELETE_SUMMARY_INFO
			= "DELETE FROM " + TABLE_NAME_SUMMARY_INFO;

	/**
	 * Both are WHERE clauses without the WHERE keyword, passed to SQLiteDatabase.delete by
	 * deleteSqlQuery.
	 */
	private final String QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY = COLUMN_LOG_KEY +" = %d";
	private final String QUERY_DELETE_LOG_WHERE_SELECTED_LOGID = COLUMN_LOGID+" IN ( %s )";

	/**
	 * setSynchronous rejects values outside OFF..EXTRA.
	 */
	interface SyncLevel {
		int OFF = 0;
		int NORMAL = 1;
		int FULL = 2;
		int EXTRA = 3;
	}

	interface JournalMode {
		String OFF = "OFF";
		String PERSIST = "PERSIST";
		String WAL = "WAL";
		String TRUNCATE = "TRUNCATE";
	}

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static NxDatabase instance = null;
	/**
	 * logIdCounterBuilder and logContentBuilder are filled by loadNxLogInfo and emptied by
	 * getLogIds and getBulkLog; the capacities are only initial sizes.
	 */
	private StringBuilder logIdCounterBuilder = new StringBuilder(2048);
	private StringBuilder logContentBuilder = new StringBuilder(1024*40);
	private ArrayList<NxDatabaseLogData> loadedNxLogType = new ArrayList<NxDatabaseLogData>();

	/**
	 * Stays null until connect() succeeds; every query method dereferences it.
	 */
	private SQLiteDatabase dbConnection = null;
	/**
	 * Held for callers through the getter and setter; nothing else in this class reads it.
	 */
	private int storageLimitCount = 1000;

	/*-********************************************
	 * Constructor / Factory method / Override  
	 **********************************************/

	private NxDatabase(Context context) {
		// A null cursor factory makes SQLite use its default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The first call creates the instance; later calls return it and ignore their context
	 * argument.
	 */
	public static NxDatabase getInstance(Context context) {
		if(instance == null){
			instance = new NxDatabase(context);
		}

		return instance;
	}

	public int getStorageLimitCount() {
		return storageLimitCount;
	}

	/**
	 * Zero or negative limits are ignored and the previous value is kept.
	 */
	public void setStorageLimitCount(int limitCount) {
		if(limitCount <= 0) {
			return;
		}

		storageLimitCount = limitCount;
	}

	/**
	 * On first open, getWritableDatabase runs onConfigure and then onCreate or onUpgrade; any
	 * failure is logged and rethrown as NxDatabaseException.
	 */
	public void connect() throws NxDatabaseException {
		try {
			dbConnection = getWritableDatabase();
		}catch (Exception e) {
			NxLogcat.e("DB connection Exception :" + e.toString());

			throw new NxExceptionManager().createNxDatabaseException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// log_common_info is created before log because log's foreign key references it.
		db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
		db.execSQL(QUERY_CREATE_LOG_TABLE);
		db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
		db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
		db.execSQL(QUERY_CREATE_FUNNELS_TABLE);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		// onConfigure runs on every open, before onCreate or onUpgrade; journaling and synchronous
		// writes are both turned off, trading crash durability for write speed.
		setJournalMode(db, JournalMode.OFF);
		setSynchronous(db, SyncLevel.OFF);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		NxLogcat.d("Old DB Version : "+ oldVersion +", Current DB version : "+DATABASE_VERSION);

		// A version-1 store gets the summary changes and then the funnels table; a version-2 store
		// gets only the funnels table; any other old version changes nothing.
		if (oldVersion < DATABASE_VERSION) {
			switch (oldVersion) {
				case 1:
					addSummaryDB(db);
					addFunnelDB(db);
					break;
				case 2:
					addFunnelDB(db);
					break;
			}
		}
	}

	/**
	 * If summary_info already exists it returns at once, so the ALTERs never run twice. Errors are
	 * logged and swallowed, so onUpgrade still goes on to addFunnelDB.
	 */
	public void addSummaryDB(SQLiteDatabase db) {
		try {
			String QUERY_CHECK_TABLE = "SELECT name FROM sqlite_master WHERE type='table' AND name ='%s'";

			Cursor cursor = db.rawQuery(String.format(QUERY_CHECK_TABLE, TABLE_NAME_SUMMARY_INFO), null);

			try {
				cursor.moveToFirst();

				// summary table already exists
				if (!cursor.isAfterLast()) {
					return;
				}

                // Existing log rows get NULL in both new columns.
                db.execSQL("ALTER TABLE log ADD COLUMN log_type TEXT ");
                db.execSQL("ALTER TABLE log ADD COLUMN is_nxlog_type INTEGER ");
				db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
				db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
			}finally {
				cursor.close();
			}
		}catch (Exception e){
			NxLogcat.e(e.getMessage());
		}
	}

	/**
	 * A plain CREATE TABLE with no existence check, so it throws if funnels already exists.
	 */
	public void addFunnelDB(SQLiteDatabase db) {
		db.execSQL(QUERY_CREATE_FUNNELS_TABLE);
	}

	public void setJournalMode(SQLiteDatabase db, String mode) {
		try {
			Cursor cursor = db.rawQuery(QUERY_PRAGMA_JOURNA + mode, null);
			try {
				cursor.moveToFirst();
			}finally {
				cursor.close();
			}
		}catch (Exception e) {
			NxLogcat.e(e.getMessage());
		}

	}

	/**
	 * An out-of-range level logs a warning and leaves the current synchronous setting unchanged.
	 */
	public void setSynchronous(SQLiteDatabase db, int syncVal) {

		if (syncVal < SyncLevel.OFF || syncVal > SyncLevel.EXTRA) {
			NxLogcat.w("Sqlite Sync level Out of range.");
		}else {
			db.execSQL(QUERY_PRAGMA_SYNC + syncVal);
		}
	}

	/*-********************************************
	 * Execute SQL 
	 **********************************************/
	private void executeSqlQuery(String query) throws NxDatabaseException {
		// For statements with no result set; failures are logged together with the query text and
		// rethrown as NxDatabaseException.
		try{
			dbConnection.execSQL(query);
		}catch (Exception e){
			NxLogcat.e("Exception "+e.toString() + ", Query : "+query);

			throw new NxExceptionManager().createNxDatabaseException(e);
		}
	}

	/**
	 * The caller must close the returned cursor; exceptions propagate unwrapped so each caller can
	 * wrap them.
	 */
	private Cursor executeSqlQueryForCursor(String query) throws Exception{
		return dbConnection.rawQuery(query, null);
	}

	// Doubles single quotes so the value stays inside a quoted SQL literal
	private static String escapeQuote(String value) {
		// Example: it's becomes it''s. A null value stays null, which String.format then writes as
		// the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns 0 when no common-info row has the key, which cannot be told apart from a stored base
	 * time of 0.
	 */
	public long getBaseTime(long key) throws NxDatabaseException {
		String query = String.format(Locale.US, QUERY_SELECT_BASETIME, key);

		try {
			Cursor cursor = executeSqlQueryForCursor(query);

			try {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					return cursor.getLong(0);
				}
			}finally {
				cursor.close();
			}
		}catch (Exception e){
			NxLogcat.e("Exception : "+e.toString() + ", Query : " + query);

			throw new NxExceptionManager().createNxDatabaseException(e);
		}

		return 0;
	}

	/**
	 * Returns 0 when the table is empty; AUTOINCREMENT keys start at 1, so 0 never names a real
	 * key.
	 */
	public long getLatestLogKey() throws NxDatabaseException {
		try {
			Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_LAST_LOG_KEY);

			try{
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					return cursor.getLong(0);
				}
			}finally {
				cursor.close();
			}
		}catch (Exception e) {
			NxLogcat.e("Exception : "+e.toString() + ", Query : " + QUERY_SELECT_LAST_LOG_KEY);

			throw new NxExceptionManager().createNxDatabaseException(e);
		}

		return 0;
	}


	/**
	 * Returns 0 when the table is empty; unlike getLatestLogKey, it wraps errors without logging
	 * them.
	 */
	public long getOldestLogKey() throws NxDatabaseException {
		try {
			Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_LOG_KEY);

			try{
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					return cursor.getInt(0);
				}
			}finally {
				cursor.close();
			}
		}catch (Exception e) {
			throw new NxExceptionManager().createNxDatabaseException(e);
		}

		return 0;
	}

	/**
	 * Counts log rows across all keys.
	 */
	public int getLogCount() throws NxDatabaseException {
		try {
			Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_COUNT);
			try{
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					return cursor.getInt(0);
				}
			}finally {
				cursor.close();
			}
		}catch (Exception e) {
			throw new NxExceptionManager().createNxDatabaseException(e);
		}

		return 0;
	}

	/**
	 * Returns the array built by loadNxLogInfo and empties the buffer; called before any load, it
	 * returns an empty string.
	 */
	public String getBulkLog(){
		String return_value = logContentBuilder.toString();
		logContentBuilder.setLength(0);

		return return_value;
	}

	/**
	 * Returns the live field rather than a copy; the next loadNxLogInfo clears and refills this
	 * same list.
	 */
	public List<NxDatabaseLogData> getBulkNxLogType(){
		return loadedNxLogType;
	}
	/**
	 * Yields ids like "7,8 " (trailing space where the last comma was), the format
	 * deleteLog(String) expects; it also empties the buffer.
	 */
	public String getLogIds(){
		String return_value = logIdCounterBuilder.toString();
		logIdCounterBuilder.setLength(0);

		return return_value;
	}

	/**
	 * The new common-info row gets the next autoincremented log_key, which then becomes the value
	 * getLatestLogKey returns.
	 */
	public void insertBaseTimeAndCreateLogKey(long baseTime) throws NxDatabaseException {
		executeSqlQuery(String.format(Locale.US, QUERY_INSERT_COMMON_BASE_TIME_VALUE, baseTime));
	}

	public void insertLog(String logContent, long logKey, long passingTime, String logType, boolean isNxlogType) throws NxDatabaseException{
		// The format order puts passingTime before logKey to match the column order, which differs
		// from the parameter order; the boolean is stored as 1 or 0.
		executeSqlQuery(String.format(Locale.US, QUERY_INSERT_LOG, escapeQuote(logContent), passingTime, logKey,escapeQuote(logType),isNxlogType?1:0));
	}

	public void updateBaseTimeAndTimeSync(long passingTime, boolean timeSync,long logKey) throws NxDatabaseException{
		// The value named passingTime is written to base_time, and timeSync is written as 1 or 0,
		// both for the single row with logKey.
		executeSqlQuery(String.format(Locale.US, QUERY_UPDATE_BASETIME_TIMESYNC, passingTime, timeSync?1:0, logKey));
	}


	/**
	 * Loads up to maxCount rows for one key in log_id order and returns how many were loaded. With
	 * no rows it returns 0 and leaves all buffers untouched. Otherwise it resets the type list and
	 * the id buffer, then appends a bracketed array to logContentBuilder.
	 */
	public int loadNxLogInfo(long logkey, int maxCount) throws NxDatabaseException {

		String query = String.format(Locale.US, QUERY_SELECT_LOG, logkey, maxCount);

		Cursor cursor = null;

		try{
			cursor = executeSqlQueryForCursor(query);
			try {
				cursor.moveToFirst();
				int loadLogSize = cursor.getCount();
				if (loadLogSize == 0) {
					return 0;
				}
				loadedNxLogType.clear();
				logIdCounterBuilder.setLength(0);
				// logContentBuilder is not reset here, only by getBulkLog, so each load must be
				// drained with getBulkLog before the next or the arrays run together.
				logContentBuilder.append("[");
				while (!cursor.isAfterLast()) {
					long logId = cursor.getLong(0);
					String logData = cursor
							.getString(1);
					long passingTime = cursor.getLong(2);
					String logType = cursor.getString(3);
					int isNxLogType = cursor.getInt(4);
					long baseTime = cursor.getLong(5);
					boolean timeSync = cursor.getInt(6) == 1;

					// k marks where this entry starts, so fillInLogContents edits only this entry;
					// its absolute time is base plus passing time, e.g. 1000 + 250 = 1250.
					int k = logContentBuilder.length();
					logContentBuilder.append(logData);
					NxLogCreator.fillInLogContents(k, logContentBuilder,
							passingTime + baseTime, timeSync);
					logContentBuilder.append(",");

					logIdCounterBuilder.append(logId+",");

					// Only rows flagged 1 are recorded, with their type but not their id.
					if (isNxLogType == 1) {
						NxDatabaseLogData logInfo = new NxDatabaseLogData();
						logInfo.setNxlogFlag(isNxLogType);
						logInfo.setLogType(logType);
						loadedNxLogType.add(logInfo);
					}

					cursor.moveToNext();
				}

				//remove last comma
				logIdCounterBuilder.setCharAt(logIdCounterBuilder.length()-1, ' ');
				// The loop ran at least once, so a trailing comma exists. Rows 7 and 8 with
				// contents a and b end as "7,8 " and "[a,b]".
				logContentBuilder.setCharAt(logContentBuilder.length()-1, ']');
				return loadLogSize;
			}finally {
				cursor.close();
			}
		}catch (Exception e) {
			throw new NxExceptionManager().createNxDatabaseException(e);
		}
	}


	/**
	 * The clause is passed with no bind arguments; the return value is the number of rows deleted.
	 */
	public int deleteSqlQuery(String tableName, String clause) throws NxDatabaseException {

		try{
			return dbConnection.delete(tableName, clause, null);
		}catch (Exception e){
			NxLogcat.e("Exception " + e.toString() );

			throw new NxExceptionManager().createNxDatabaseException(e);
		}
	}

	/**
	 * Deletes only the common-info row, not the log rows under it; returns true only when exactly
	 * one row was removed.
	 */
	public boolean deleteLogKey(long logKey) throws NxDatabaseException{

		int deleteRowCount = deleteSqlQuery(TABLE_NAME_LOG_COMMON_INFO, String.format(Locale.US, QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY, logKey));

		return deleteRowCount==1? true: false;
	}

	/**
	 * Joins ids as "3,4,5 "; datas must be non-empty, because the trailing-comma replacement
	 * indexes length()-1.
	 */
	public int deleteLog(List<NxDatabaseLogData> datas) throws NxDatabaseException {
		StringBuilder query = new StringBuilder();

		for (NxDatabaseLogData data : datas) {
			query.append(data.getLogId());
			query.append(",");
		}
		query.setCharAt(query.length()-1, ' ');


		return deleteLog(query.toString());
	}


	/**
	 * logIds are inserted verbatim into IN ( ), so they must be comma-separated numbers as
	 * produced by getLogIds or the list overload.
	 */
	public int deleteLog(String logIds) throws NxDatabaseException {
		return deleteSqlQuery(TABLE_NAME_LOG, String.format(QUERY_DELETE_LOG_WHERE_SELECTED_LOGID, logIds));
	}

	public void insertSummaryInfo(String logType, int summaryType) throws NxDatabaseException {
		executeSqlQuery(String.format(Locale.US, QUERY_INSERT_SUMMARY_INFO,escapeQuote(logType), summaryType));
	}

	/**
	 * Returns up to deleteCnt rows from any key, each with id, type and flag, or an empty list;
	 * the query has no ORDER BY.
	 */
	public List<NxDatabaseLogData> getLogToDelete(int deleteCnt) throws NxDatabaseException {
		String query = String.format(Locale.US, QUERY_SELECT_LOG_INFO_WITH_LIMIT, deleteCnt);

		Cursor cursor = null;

		try {
			cursor = executeSqlQueryForCursor(query);

			try {
				cursor.moveToFirst();
				ArrayList<NxDatabaseLogData> datas = new ArrayList<NxDatabaseLogData>();
				while (!cursor.isAfterLast()) {
					NxDatabaseLogData data = new NxDatabaseLogData();
					data.setLogId(cursor.getLong(0));
					data.setLogType(cursor.getString(1));
					data.setNxlogFlag(cursor.getInt(2));
					datas.add(data);
					cursor.moveToNext();
				}
				return datas;
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			NxLogcat.e("Exception : " + e.toString() + ", Query : " + query);

			throw new NxExceptionManager().createNxDatabaseException(e);
		}
	}

	/**
	 * Reads the single row with rowid 1 and returns 0 if it does not exist yet, e.g. before
	 * insertSummaryBeginTime has run.
	 */
	public long getSummaryBeginTime() throws NxDatabaseException {
		try {
			Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_SUMMARY_BEGIN_TIME);
			try {
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					return cursor.getLong(0);
				}
			}finally {
				cursor.close();
			}
		} catch (Exception e) {
			NxLogcat.e("Exception : "+e.toString() + QUERY_SELECT_SUMMARY_BEGIN_TIME);

			throw new NxExceptionManager().createNxDatabaseException(e);
		}

		return 0;
	}




	/**
	 * Returns all funnel names, or an empty list when none are stored.
	 */
	public List<String> loadFunnelNames() throws NxDatabaseException {

		try {
			Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_FUNNEL_NAMES);

			try {
				cursor.moveToFirst();

				List<String> list = new ArrayList<String>();
				while (!cursor.isAfterLast()) {
					String funnelName = cursor.getString(0);
					list.add(funnelName);
					cursor.moveToNext();
				}

				return list;
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			NxLogcat.e("Exception : "+e.toString() + ", Query : " + QUERY_SELECT_FUNNEL_NAMES);

			throw new NxExceptionManager().createNxDatabaseException(e);
		}
	}

	/**
	 * Updates only rowid 1; if that row is missing nothing changes, so insertSummaryBeginTime must
	 * have run first.
	 */
	public void updateSummaryBeginTime(long beginTimeStamp) throws NxDatabaseException{
		executeSqlQuery(String.format(Locale.US, QUERY_UPDATE_SUMMARY_BEGIN_TIME, beginTimeStamp));
	}

	/*-********************************************
	 * Insert / Delete data
	 **********************************************/

	public void insertFunnelName(String funnelName) throws NxDatabaseException {
		executeSqlQuery(String.format(QUERY_INSERT_FUNNEL_NAME, escapeQuote(funnelName)));
	}

	/**
	 * In an empty table the first insert gets rowid 1, the row that getSummaryBeginTime and
	 * updateSummaryBeginTime target.
	 */
	public void insertSummaryBeginTime(long beginTimeStamp) throws NxDatabaseException {
		executeSqlQuery(String.format(Locale.US, QUERY_INSERT_SUMMARY_BEGIN_TIME, beginTimeStamp));
	}

	//Bulk Insert.
	//At most 500 rows per insert statement.
	public void insertBulkSummaryInfo(List<NxDatabaseLogData> bulkInfo, int summaryType) throws NxDatabaseException {
		// Entries whose flag is not 1 are skipped. Example: 1200 flagged entries produce
		// statements of 500, 500 and 200 tuples.
		if (bulkInfo == null || bulkInfo.size() == 0) {
			return;
		}

		StringBuilder bulkValues = new StringBuilder();

		int dataCnt = 0;

		for (NxDatabaseLogData logData : bulkInfo) {
			if (logData.getNxlogFlag() != 1) {
				continue;
			}

			String logType = logData.getLogType();
			bulkValues.append("('");
			bulkValues.append(escapeQuote(logType));
			bulkValues.append("',");
			bulkValues.append(summaryType);
			bulkValues.append("),");
			dataCnt++;

			if (dataCnt >= 500) {
				// The trailing comma is replaced with a space so the VALUES list parses.
				bulkValues.setCharAt(bulkValues.length() - 1, ' ');

				executeSqlQuery(String.format(QUERY_INSERT_BULK_SUMMARY_INFO, bulkValues.toString()));

				bulkValues.setLength(0);

				NxLogcat.i("Do insert Bulk Summary Log .. 500 count upper, dataCnt : " + dataCnt);
				dataCnt = 0;
			}
		}

		NxLogcat.i("Bulk insert dataCnt : " + dataCnt);

		// dataCnt is 0 here when nothing was flagged or the count was an exact multiple of 500, so
		// no empty statement is sent.
		if (dataCnt == 0) {
			return;
		}else {
			bulkValues.setCharAt(bulkValues.length() - 1, ' ');

			executeSqlQuery(String.format(QUERY_INSERT_BULK_SUMMARY_INFO, bulkValues.toString()));
			return;
		}
	}

	/**
	 * Tallies summary rows per log type for summary types 1 to 4; rows with other types are
	 * skipped but still deleted. Returns a map keyed failed_messages, requested_messages,
	 * sent_messages and deleted_messages, or null when nothing was counted.
	 */
	public Map<String, Object> popSummaryInfo() throws NxDatabaseException {
		Map<String, Integer> failMessageCount = new HashMap<String, Integer>();
		Map<String, Integer> sendRequestFlushCount = new HashMap<String, Integer>();
		Map<String, Integer> sendAdaptorFlushCount = new HashMap<String, Integer>();
		Map<String, Integer> deleteMessageCount = new HashMap<String, Integer>();

		int totalFailMessage = 0;
		int totalSendRequestFlush = 0;
		int totalSendAdaptorFlush = 0;
		int totalDeleteMessage = 0;

		try {
			// If anything throws before setTransactionSuccessful, endTransaction rolls the delete
			// back and the rows stay for the next pop.
			dbConnection.beginTransaction();

			Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_SUMMARY_INFO);
			try {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					String logType = cursor.getString(0);
					int summaryType = cursor.getInt(1);

					switch (summaryType) {
						case 1: // failed messages
							int currentTypeFailMessageCount =
									failMessageCount.containsKey(logType) ?
											failMessageCount.get(logType) : 0;

							failMessageCount.put(logType, currentTypeFailMessageCount+1);

							totalFailMessage++;
							break;
						case 2: // requested messages
							int currentTypeSendRequestFlushCount
									= sendRequestFlushCount.containsKey(logType) ?
									sendRequestFlushCount.get(logType) : 0;

							sendRequestFlushCount.put(logType, currentTypeSendRequestFlushCount+1);

							totalSendRequestFlush++;
							break;
						case 3: // sent messages
							int currentTypeSendFlushCount
									= sendAdaptorFlushCount.containsKey(logType) ?
									sendAdaptorFlushCount.get(logType) : 0;

							sendAdaptorFlushCount.put(logType, currentTypeSendFlushCount+1);

							totalSendAdaptorFlush++;
							break;
						case 4: // deleted messages
							int currentTypeDeleteMessageCount
									= deleteMessageCount.containsKey(logType) ?
									deleteMessageCount.get(logType) : 0;

							deleteMessageCount.put(logType, currentTypeDeleteMessageCount+1);

							totalDeleteMessage++;
							break;
					}
					cursor.moveToNext();
				}

				//delete all rows
				executeSqlQuery(QUERY_DELETE_SUMMARY_INFO);

				dbConnection.setTransactionSuccessful();
			}finally {
				cursor.close();
				dbConnection.endTransaction();
			}

		}catch (Exception e){
			NxLogcat.e("Exception : " + e.getMessage());

			throw new NxExceptionManager().createNxDatabaseException(e);
		}

		// The map is built only after the read-and-clear has committed.
		Map<String, Object> summaryMap = new HashMap<String, Object>();
		checkAndSetSummary(failMessageCount, summaryMap, "failed_messages", totalFailMessage);
		checkAndSetSummary(sendRequestFlushCount, summaryMap, "requested_messages", totalSendRequestFlush);
		checkAndSetSummary(sendAdaptorFlushCount, summaryMap, "sent_messages", totalSendAdaptorFlush);
		checkAndSetSummary(deleteMessageCount, summaryMap, "deleted_messages", totalDeleteMessage);

		if (summaryMap.isEmpty()) {
			return null;
		}else {
			return summaryMap;
		}
	}

	/**
	 * For sourceMap {a=2, b=1} with total 3, it puts a list of {typename=a,count=2},
	 * {typename=b,count=1}, {typename=total,count=3} under mapKey; an empty source adds nothing.
	 */
	public void checkAndSetSummary(Map<String, Integer> sourceMap, Map<String, Object> targetMap , String mapKey, int totalCount) {
		if (sourceMap.isEmpty()) {
			return;
		}

		ArrayList<Object> list = new ArrayList<Object>();

		Set<String> keySet = sourceMap.keySet();

		for (String key: keySet) {
			int value = sourceMap.get(key);
			Map<String, Object> summaryMap = new HashMap<String, Object>();
			summaryMap.put("typename", key);
			summaryMap.put("count", value);

			list.add(summaryMap);
		}

		Map<String, Object> totalSummaryMap = new HashMap<String, Object>();
		totalSummaryMap.put("typename", "total");
		totalSummaryMap.put("count", totalCount);
		list.add(totalSummaryMap);

		targetMap.put(mapKey, list);
	}
}
