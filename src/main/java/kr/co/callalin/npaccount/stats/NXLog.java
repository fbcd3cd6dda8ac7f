/*
 * Wraps the analytics SDK singleton behind one process-wide NXLog instance, and most calls are
 * gated on a prior successful initialize. A static block registers an application lifecycle
 * callback, so at application creation the instance initializes itself from the app config and
 * preferences and caches the advertising ID. Send methods turn JSON strings into maps with Gson
 * before enqueueing, and most of them first call restartLogSenderIfNeeded, which restarts the SDK
 * log sender once a restart has been forced. User identity lives in one shared NxUserInfo that
 * setUserInfo and clearUserInfo fill and push to the SDK.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.nexonanalyticssdk.INxLog;
import com.callalin.nexonanalyticssdk.NexonAnalytics;
import com.callalin.nexonanalyticssdk.NxGameClientInfo;
import com.callalin.nexonanalyticssdk.NxUserInfo;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.toy.listener.NPListener;

public class NXLog {
    /**
     * Period handed to the SDK when its log sender is restarted, read together with the unit
     * below: every 3 seconds.
     */
    private final long LOG_SENDER_PERIOD = 3;
    private final TimeUnit LOG_SENDER_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * One identity object for the whole process; its fields are overwritten in place and the same
     * reference is handed to the SDK on each update.
     */
    private final NxUserInfo userInfo = new NxUserInfo();
    /**
     * Set only as the last step of a successful initialize; while false, the gated methods log and
     * return false or do nothing.
     */
    private boolean isInitialized = false;

    /**
     * Becomes true when a caller starts a restart and goes back to false only if that restart
     * fails, so after one success the SDK is not asked to restart again.
     */
    private AtomicBoolean restartedLogSender = new AtomicBoolean(false);
    /**
     * Turned on only by a forced restart; until then restartLogSenderIfNeeded does nothing beyond
     * the initialization check.
     */
    private boolean needToRestartLogSender = false;

    public void initialize(Application application) {
        NXPApplicationConfigManager applicationConfigManager = NXPApplicationConfigManager.getInstance();
        String analyticsServiceID = applicationConfigManager.getAnalyticsServiceID();
        String toyServiceID = applicationConfigManager.getServiceId();

        // Zeroed before validation, so the numeric IDs start at 0 even when initialization aborts
        // below.
        userInfo.npsn = 0L;
        userInfo.nexonSn = 0L;

        // Any missing input returns early with isInitialized still false, leaving the gated
        // methods disabled.
        if (application == null || NXStringUtil.isNull(analyticsServiceID) || NXStringUtil.isNull(toyServiceID)) {
            ToyLog.d("NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.");
            return;
        }
        NxGameClientInfo gameClientInfo = new NxGameClientInfo();
        gameClientInfo.serviceId = analyticsServiceID;
        NXToyCommonPreferenceController toyCommonPreferenceController = NXToyCommonPreferenceController.getInstance();
        // Uses an empty mid when the preference store is not available, instead of reading the
        // UUID from it.
        gameClientInfo.mid = toyCommonPreferenceController.getPreference() == null ? "" : toyCommonPreferenceController.getUUID();

        final String regionDomain = applicationConfigManager.getAnalyticsRegionHost();
        // The region host overrides the client info only when configured; otherwise the SDK keeps
        // its own value.
        if (NXStringUtil.isNotEmpty(regionDomain)) {
            gameClientInfo.regionDomain = regionDomain;
        }

        gameClientInfo.appLocale = toyCommonPreferenceController.getLocale();
        gameClientInfo.countryName = toyCommonPreferenceController.getCountry();
        gameClientInfo.toyVersion = "1.5.28";

        NexonAnalytics.getInstance().initialize(application, gameClientInfo);
        ToyLog.d("NXLog : initialized with Toy service ID : " + toyServiceID + ", analyticsServiceId :" + analyticsServiceID);

        isInitialized = true;
    }

    /*
    funnel 로그를 전송하기 위해 사용한다.
    JSON 형태의 parameter를 강제할 수 없으므로 JSON반환 가능성에 대한 검증을 추가로 수행
     */
    public boolean sendFunnel(final String type, String jsonString) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        restartLogSenderIfNeeded(false);

        // If NXStringUtil.isNull accepts the string, the funnel log is enqueued with a null body;
        // a string that fails to parse returns false and nothing is enqueued.
        Map<String, Object> map = null;
        if (NXStringUtil.isNull(jsonString)) {
            return NexonAnalytics.getInstance().enqueueFunnelLog(type, map);
        } else {
            map = convertLogDataToMap(jsonString);
            if (map == null) {
                return false;
            }

            ToyLog.d("NXLog : enqueueLog " + jsonString);
            return NexonAnalytics.getInstance().enqueueFunnelLog(type, map);
        }
    }

    public boolean sendNXLog(final String type, final String logData) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        restartLogSenderIfNeeded(false);

        ToyLog.d("NXLog : enqueueLog " + logData);
        // Parsing is deferred: convertLogDataToMap runs only when the SDK calls getNxLogBody, so
        // invalid JSON gives a null body there instead of a false result here.
        return NexonAnalytics.getInstance().enqueueNxLog(new INxLog() {
            @Override
            public String getTypeName() {
                return type;
            }

            @Override
            public Map getNxLogBody() {
                return convertLogDataToMap(logData);
            }
        });
    }

    public void setUserInfo(String accountNo, String sessionID) {
        // The session ID is masked in the debug output; only whether it is null is shown.
        ToyLog.d("NXLog : setUserInfo.", "accountNo", accountNo, "sessionId", sessionID == null ? null : "***");
        userInfo.accountNo = accountNo;
        userInfo.sessionId = sessionID;

        // Refreshes the remaining fields from the current session; when not initialized, accountNo
        // and sessionId stay stored but nothing reaches the SDK.
        setUserInfo();
    }

    /*
    ToySessionManager의 Session 값으로 userInfo를 채운다.
    Session이 없으면 userInfo를 초기화한다.
    */
    public void setUserInfo() {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return;
        }

        NXToySession nxToySession = NXToySessionManager.getInstance().getSession();
        if (nxToySession == null) {
            // Clearing also wipes the accountNo and sessionId just stored by the two-argument
            // overload.
            clearUserInfo();
            return;
        }

        userInfo.npsn = (nxToySession.getNpsn());
        userInfo.umk = (nxToySession.getUMKey());
        userInfo.nexonSn = (nxToySession.getNexonSn());
        userInfo.tpaType = (nxToySession.getType());

        ToyLog.dd("NXLog : userInfo.npsn:" + userInfo.npsn + ", userInfo.umk:" + userInfo.umk + ", userInfo.nexonSn:" + userInfo.nexonSn + ", userInfo.tpaType:" + userInfo.tpaType);
        NexonAnalytics.getInstance().setUserInfo(userInfo);
    }

    /*
    userInfo를 미로그인 상태로 초기화한다.
    */
    public void clearUserInfo() {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return;
        }

        userInfo.accountNo = null;
        userInfo.sessionId = null;
        userInfo.npsn = 0L;
        userInfo.umk = null;
        userInfo.nexonSn = null;
        // Marks the user as not logged in, using the login type's not-logged-in value.
        userInfo.tpaType = NXToyLoginType.LoginTypeNotLogined.getValue();

        NexonAnalytics.getInstance().setUserInfo(userInfo);
    }

    public boolean enqueueStageLog(int stage, String data) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        ToyLog.d("NXLog enqueue StageLog.", "stageCode", stage, "comment", data);

        restartLogSenderIfNeeded(false);
        return NexonAnalytics.getInstance().enqueueStageLog(stage, data);
    }

    /*
    errorLog를 enqueue하기 위해 사용한다.
     */
    public boolean enqueueErrorLog(int errorCode, String data) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        ToyLog.d("NXLog enqueue ErrorLog.", "errorCode", errorCode, "comment", data);

        restartLogSenderIfNeeded(false);

        return NexonAnalytics.getInstance().enqueueErrorLog(errorCode, data);
    }

    public boolean enqueueLog(String type, String body) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        ToyLog.d("NXLog enqueue Log.", "type", type, "logData", body);

        restartLogSenderIfNeeded(false);

        Map<String, Object> map = convertLogDataToMap(body);
        if (map == null) {
            return false;
        }

        return NexonAnalytics.getInstance().enqueueLog(type, map);
    }

    public boolean enqueueLogOnlyOnce(String type, String body) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        // Parses before logging and before the restart check, so invalid JSON returns false
        // without triggering a restart, unlike enqueueLog.
        Map<String, Object> map = convertLogDataToMap(body);
        if (map == null) {
            return false;
        }

        ToyLog.d("NXLog enqueue Log only once.", "type", type, "logData", body);

        restartLogSenderIfNeeded(false);

        return NexonAnalytics.getInstance().enqueueLogOnlyOnce(type, map);
    }

    public boolean restartLogSender() {
        // Forces the restart flag, so the next check actually asks the SDK to restart.
        return restartLogSenderIfNeeded(true);
    }

    private boolean restartLogSenderIfNeeded(boolean force) {
        if (force) {
            needToRestartLogSender = true;
        }

        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. cannot restart LogSender.");
            return false;
        }

        if (!needToRestartLogSender) {
            return true;
        }

        // getAndSet lets only one caller start the restart; a caller that loses the race returns
        // true at once. For example, after a forced call succeeds, every later call, forced or
        // not, skips the SDK and returns true.
        if (!restartedLogSender.getAndSet(true)) {
            if (!NexonAnalytics.getInstance().restartLogSender(LOG_SENDER_PERIOD, LOG_SENDER_TIME_UNIT)) {
                ToyLog.d("NXLog : failed to restartLogSender.");
                // Resets the flag so a later forced call can try again after a failure.
                restartedLogSender.set(false);
                return false;
            } else {
                ToyLog.d("NXLog : restartLogSender succeeded.");
            }
        }
        return true;
    }

    public static NXLog getInstance() {
        return Singleton.instance;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, during class
     * initialization, which the JVM runs once even when threads race.
     */
    private static class Singleton {
        private static final NXLog instance = new NXLog();
    }

    /**
     * Gson returns null for null or empty input and throws on malformed JSON; both cases end as
     * null here. Numbers in a raw Map come back as Double, so {"a":1} yields a=1.0.
     */
    private Map<String, Object> convertLogDataToMap(String logData) {
        Map<String, Object> map = null;
        try {
            map = new Gson().fromJson(logData, Map.class);
        } catch (Exception e) {
            ToyLog.d("NXLog convertLogDataToMap logdata is not Json String.", "logData", logData);
            map = null;
        }
        return map;
    }

    public boolean setUserExtraInfo(String key, String value) {
        // Not gated on initialization, so it passes straight to the SDK even before initialize.
        return NexonAnalytics.getInstance().setUserExtraInfo(key, value);
    }

    public boolean sendDevLog(int logLevel, String message) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog must be initialized before setting log level. Failed to set log level.");
            return false;
        }

        // Skips the restart check that the other send paths perform.
        return NexonAnalytics.getInstance().enqueueDevLog(logLevel, message);
    }

    public boolean setNexonAnalyticsDevLogLevel(int logLevel) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog should be initialized before setting log level. Failed to set log level.");
            return false;
        }
        return NexonAnalytics.getInstance().setDevLogLevel(logLevel);
    }

    public boolean enqueueSystemInfoLog(Object message) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        return NexonAnalytics.getInstance().enqueueSystemInfoLog(message);
    }

    /**
     * 애플리케이션 라이프사이클 콜백
     */
    private static NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
        @Override
        public void onCreate(Application application) {
            ToyLog.dd("onCreate(Application) in NXLog. application:" + application);
            // Application context captured for the advertising ID lookup below.
            final Context applicationContext = application.getApplicationContext();

            NXLog.getInstance().initialize(application);

            // adid값 캐싱
            NXAdsUtil.getAdvertisingIdAfterCaching(applicationContext, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                }
            });
        }
    };

    static {
        // Runs once, when the NXLog class is initialized, registering the callback declared above.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }
}
