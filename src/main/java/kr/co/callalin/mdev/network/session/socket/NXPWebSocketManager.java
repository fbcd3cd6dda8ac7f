/*
 * Keeps a single WebSocket connection to the configured session server open while the app process
 * is in the foreground, links or unlinks a user token on it, and relays validated, de-duplicated
 * server messages to registered observers on the main thread. Connect, close handling, retries and
 * ack timeouts run as Runnables posted to one background HandlerThread, while the WebSocket client
 * calls back on its own threads and shares readyState and webSocket with them under lock. The
 * constructor loads persisted message IDs and starts the worker thread, initialize stores the
 * UUID, registers for process lifecycle events and posts the first connect, and dispose tears
 * everything down. Close and error events schedule reconnects, and every LINK or UNLINK request
 * starts a timeout that resends it if no server ack arrives.
 */
package kr.co.callalin.mdev.network.session.socket;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core.android.NXPProcessLifecycleObserver;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.socket.WebSocketInterface;
import com.callalin.core.socket.WebSocketTestSupportInterface;
import com.callalin.core.socket.callback.SessionMessageObserver;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import kr.co.callalin.mdev.network.session.internal.NXPReadyState;
import kr.co.callalin.mdev.network.session.internal.NXPSessionEventTimer;
import kr.co.callalin.mdev.network.session.internal.NXPSessionUtil;
import kr.co.callalin.mdev.network.session.internal.callback.NXPTimerEvent;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NXPWebSocketManager implements WebSocketInterface, WebSocketTestSupportInterface {
    /**
     * Delay between reconnect attempts after the first one; retryConnection turns it into 10 *
     * 1000 = 10000 ms.
     */
    private final int RETRY_CONNECTION_INTERVAL = 10; //seconds
    /**
     * How long a LINK or UNLINK may go unacknowledged before waitServerAckRunnable sends it again
     * (10000 ms).
     */
    private final int WAIT_SERVER_ACKNOWLEDGE = 10; //seconds
    private static final String WEBSOCKET = "WebSocket";
    private static final String KEY_INFO_LOG_ACTION = "action";
    private static final String KEY_INFO_LOG_PURPOSE = "purpose";
    private static final String KEY_INFO_LOG_READYSTATE = "webSocketReadyState";
    private static final String KEY_INFO_LOG_MESSAGE_ID = "messageId";
    private static final String KEY_INFO_LOG_MESSAGE_TYPE = "messageType";
    private static final String KEY_INFO_LOG_LATENCY = "latency";
    private static final String KEY_INFO_LOG_MESSAGE_PAYLOAD = "messagePayload";

    public static final String KEY_LINK = "LINK_ACK";
    public static final String KEY_UNLINK = "UNLINK_ACK";
    public static final String KEY_MESSAGE_TYPE = "type";
    public static final String KEY_MESSAGE_ID = "id";
    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_PUBLISH_TIMESTAMP = "publishTimestamp";
    /**
     * Read from UNICAST messages; a non-zero value makes the client ack carry npsn instead of the
     * session uuid.
     */
    private static final String KEY_NPSN = "npsn";
    /**
     * setUserInfo requires this key, with a String value, in any non-null map.
     */
    private static final String KEY_NPTOKEN = "npToken";

    /**
     * Every Runnable below is posted to this thread's handler, so connect, close handling, retries
     * and ack timeouts run one at a time in posting order.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    private String npToken = "";
    private String uuid = "";
    private WebSocketClient webSocket;
    /**
     * Set by pause and dispose so the close event they cause does not schedule a reconnect;
     * cleared by onResume or once a close event consumes it.
     */
    private boolean isForceClose = false;
    /**
     * Set on each successful open so the first close afterwards reconnects at once; later closes
     * wait RETRY_CONNECTION_INTERVAL.
     */
    private boolean firstRetryConnection = false;
    /**
     * Keeps at most one delayed retryConnectionRunnable queued, however many close events arrive
     * meanwhile.
     */
    private boolean hasPendingRetryConnectionRunnable = false;
    /**
     * True while a delayed waitServerAckRunnable is queued; waitServerAck will not queue a second
     * one.
     */
    private boolean needServerAck = false;
    /**
     * When true, DEBUG messages built by printDebuggingMessage, cached or new, are delivered to
     * observers.
     */
    private boolean debuggingMode = false;
    /**
     * Guards readyState and webSocket across the worker thread, the client callback thread and the
     * ping timer callback.
     */
    private final Object lock = new Object();

    /**
     * Set in onOpen; loggingMessageIfNeed logs only messages whose publish time is at or after it.
     */
    private long onOpenTimestamp;
    /**
     * Non-zero only between an error and the next open, where it yields the reconnect latency and
     * is reset to 0.
     */
    private long onErrorTimestamp;

    //Runnables
    private Runnable connectionRunnable = () -> connect();
    private Runnable retryConnectionRunnable = () -> {
        // The flag is cleared before connecting so that, if this attempt closes too,
        // retryConnection can queue a new delayed retry.
        hasPendingRetryConnectionRunnable = false;
        connect();
    };
    private Runnable activityOnPauseRunnable = () -> {
        // Set before disconnecting so the close event that follows cancels retries instead of
        // starting one.
        isForceClose = true;
        synchronized (lock) {
            if (NXPSessionUtil.canDisconnectable(this.readyState)) {
                printDebuggingMessage("WebSocket - onGameProcessPause 이벤트가 콜백 되었습니다. session 연결을 해제합니다.");
                disconnect();
                return;
            }
        }
        // Reached when the state does not allow disconnecting; a queued reconnect is dropped so
        // nothing reconnects in the background.
        printDebuggingMessage("WebSocket - onGameProcessPause 이벤트가 콜백 되었습니다. 재연결 시도를 중지합니다.");
        cancelRetryConnection();
    };

    private Runnable waitServerAckRunnable = () -> {
        // Runs only when no ack cancelled it within WAIT_SERVER_ACKNOWLEDGE seconds; it resends
        // based on the current npToken, which may differ from the one first sent.
        synchronized (lock) {
            if (NXPSessionUtil.isNotConnected(this.readyState)) {
                needServerAck = false;
                return;
            }
            // Clears needServerAck and any queued copy so the resend below can start a fresh
            // timeout through waitServerAck.
            cancelWaitServerAck();
            if (NXStringUtil.isNull(npToken)) {
                unlinkRequest();
            } else {
                linkRequest(npToken);
            }
        }
    };
    /**
     * Posted by setUserInfo with the token as it was at call time; when not connected nothing is
     * sent here, and onOpen links with the then-current npToken instead.
     */
    private Runnable getUpdateUserInfoRunnable(String npToken) {
        return () -> {
            synchronized (lock) {
                if (NXPSessionUtil.isConnected(readyState)) {
                    if (NXStringUtil.isNull(npToken)) {
                        unlinkRequest();
                    } else {
                        linkRequest(npToken);
                    }
                }
            }
        };
    }

    private Runnable notifyCachedMessageRunnable = () -> {
        synchronized (lock) {
            // Cached messages are replayed once at least one observer is registered, then cleared.
            // Observers added later do not receive earlier messages, and with none registered the
            // caches keep growing until one arrives.
            if (this.readyState == NXPReadyState.CONNECTED && this.sessionMessageObserverList.size() >= 1) {
                for (int i = 0; i < this.cachedTempMessage.size(); i++) {
                    JSONObject message = NXPSessionUtil.stringToJsonObject(this.cachedTempMessage.get(i));
                    if (message != null) {
                        notifySessionMessage(message);
                    }
                }
                this.cachedTempMessage.clear();
                if (debuggingMode) {
                    for (int i = 0; i < this.cachedTempDebugMessage.size(); i++) {
                        JSONObject message = NXPSessionUtil.stringToJsonObject(this.cachedTempDebugMessage.get(i));
                        if (message != null) {
                            notifySessionMessage(message);
                        }
                    }
                    this.cachedTempDebugMessage.clear();
                }
            }
        }
    };
    /**
     * Shared by onClose and onError, which can both fire for one failure; the DISCONNECTED check
     * makes the second run a no-op.
     */
    private Runnable handleWebSocketOnCloseEventRunnable = () -> {
        synchronized (lock) {
            if (this.readyState == NXPReadyState.DISCONNECTED) {
                return;
            }
            this.readyState = NXPReadyState.DISCONNECTED;
            ToyLog.i(WEBSOCKET, KEY_INFO_LOG_ACTION, "onClose", KEY_INFO_LOG_PURPOSE, "checkClose");
            this.sessionEventTimer.cancelSendPingTimer();
            // A forced close consumes the flag and drops pending retries, so a later unexpected
            // close retries normally again.
            if (isForceClose) {
                cancelRetryConnection();
                isForceClose = false;
                return;
            }
            // An unexpected close schedules a reconnect and drops the ack timeout, since onOpen
            // sends LINK again when a token is set.
            retryConnection();
            cancelWaitServerAck();
        }
    };

    //Variables
    private NXPReadyState readyState = NXPReadyState.NOT_YET_CONNECTED;
    private NXPSessionEventTimer sessionEventTimer = new NXPSessionEventTimer();
    /**
     * CopyOnWriteArrayList lets the main thread iterate in notifySessionMessage while other
     * threads register or unregister observers.
     */
    private List<SessionMessageObserver> sessionMessageObserverList = new CopyOnWriteArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Decides whether an incoming text is a server ack; skipServerAckProcessing swaps the
     * implementation, which affects later onMessage calls.
     */
    private NXPWebSocketMessagePostProcessingInterface messageProcessing = new NXPWebSocketMessageProcessing();
    /**
     * JSON strings of server messages received while no observer was registered, waiting for
     * notifyCachedMessageRunnable.
     */
    private List<String> cachedTempMessage = new CopyOnWriteArrayList<>();
    /**
     * DEBUG messages produced while no observer was registered; printDebuggingMessage caps its
     * size.
     */
    private List<String> cachedTempDebugMessage = new CopyOnWriteArrayList<>();
    /**
     * IDs of the most recent non-DEBUG server messages, at most 20, persisted so duplicates are
     * recognised across app restarts.
     */
    private List<String> cachedServerMessage = new CopyOnWriteArrayList<>();

    public NXPWebSocketManager() {
        // Expected to be the JSON array string written by cachingServerMessage.
        String messageIDs = NXToyCommonPreferenceController.getInstance().getCachedSessionMessage();

        try {
            JSONArray messages = new JSONArray(messageIDs);
            for (int i = 0; i < messages.length(); i++) {
                cachedServerMessage.add(messages.getString(i));
            }
        } catch (JSONException e) {
            // IDs read before a failing element stay in the list; the rest are lost and only
            // logged.
            ToyLog.d("WebSocket - checkDuplicateMessage 중복 메세지 확인을 위한 데이터가 잘못 저장되었습니다");
        }

        // Must run here because initialize, setUserInfo, registerMessageObserver and
        // setDebuggingMode all post to workerHandler.
        startWorkerThread();
    }

    private void startWorkerThread() {
        workerThread = new HandlerThread("WebSocket worker thread", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    private void stopWorkerThread() {
        HandlerThread tempWorkerThread = workerThread;
        workerThread = null;

        if (tempWorkerThread != null) {
            // quit discards queued Runnables, and workerHandler keeps pointing at the stopped
            // looper, so later posts do not run.
            tempWorkerThread.quit();
        }
    }

    /**
     * Removes the lifecycle observer first so a resume cannot reconnect, cancels the ack timeout,
     * sets isForceClose before disconnect so its close event does not retry, then stops the worker
     * thread and drops the client.
     */
    @Override
    public void dispose() {
        NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(processLifecycleObserver);
        cancelWaitServerAck();
        isForceClose = true;
        disconnect();
        stopWorkerThread();
        webSocket = null;
    }

    /**
     * The UUID is appended to the session URL in connect, which runs on the worker thread rather
     * than on the caller's.
     */
    @Override
    public void initialize(String sessionUUID) {
        ToyLog.d("WebSocket - initialize. uuid:" + sessionUUID);
        uuid = sessionUUID;
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver);
        workerHandler.post(connectionRunnable);
    }


    /**
     * A null map means no user and becomes an empty token, which leads to UNLINK; otherwise the
     * map must pass validateUserInfo or an IllegalArgumentException reaches the caller. An
     * unchanged token returns early, so with the initial "" token a null map sends nothing.
     */
    @Override
    public void setUserInfo(Map<String, Object> userInfoMap) throws IllegalArgumentException {
        ToyLog.d("WebSocket - setUserInfo :" + (userInfoMap == null ? null : userInfoMap.keySet()));

        String token;
        if (userInfoMap == null) {
            token = "";
        } else {
            validateUserInfo(userInfoMap);
            token = (String) userInfoMap.get(KEY_NPTOKEN);
        }

        if (npToken.equals(token)) {
            return;
        }

        // The old token's pending ack timeout is dropped; the request for the new token starts its
        // own.
        cancelWaitServerAck();
        npToken = token;
        workerHandler.post(getUpdateUserInfoRunnable(token));
    }

    private void validateUserInfo(Map<String, Object> userInfoMap) throws IllegalArgumentException {
        if (!userInfoMap.containsKey(KEY_NPTOKEN)) {
            throw new IllegalArgumentException("'npToken' key does not contain in userInfoMap. mapInfo:" + userInfoMap);
        }

        Object tokenObject = userInfoMap.get(KEY_NPTOKEN);
        // A key mapped to null also fails instanceof and throws.
        if (!(tokenObject instanceof String)) {
            throw new IllegalArgumentException("'npToken' value is not String type. :" + tokenObject);
        }
    }

    @Override
    public void registerMessageObserver(SessionMessageObserver observer) {
        ToyLog.d("WebSocket - registerSessionMessageObserver :" + observer);

        // Registering the same observer twice has no effect.
        if (sessionMessageObserverList.contains(observer)) {
            return;
        }

        sessionMessageObserverList.add(observer);
        // Lets messages cached while no observer existed be delivered, once the connection is
        // CONNECTED.
        workerHandler.post(notifyCachedMessageRunnable);
    }

    @Override
    public void unregisterMessageObserver(SessionMessageObserver observer) {
        ToyLog.d("WebSocket - unregisterSessionMessageObserver :" + observer);

        sessionMessageObserverList.remove(observer);
    }

    @Override
    public void setDebuggingMode(boolean isDebugging) {
        ToyLog.d("WebSocket - setDebuggingMode:" + isDebugging);

        // Posting the replay flushes DEBUG messages cached earlier when debugging is turned on.
        debuggingMode = isDebugging;
        workerHandler.post(notifyCachedMessageRunnable);
    }

    @Override
    public void skipServerAckProcessing(boolean skipServerAck) {
        ToyLog.d("WebSocket - skipServerAckProcessing:" + skipServerAck);
        if (skipServerAck) {
            messageProcessing = new NXPWebSocketSkipServerAckMessageProcessing();
        } else {
            messageProcessing = new NXPWebSocketMessageProcessing();
        }
    }

    /**
     * Runs on the worker thread and has three outcomes: the state forbids connecting and nothing
     * happens; a client already exists and reconnect() reuses its URI; or a URI is built from the
     * configured session URL with the uuid appended directly, with no separator added, and a new
     * client connects.
     */
    private void connect() {
        ToyLog.i(WEBSOCKET, KEY_INFO_LOG_ACTION, "connect", KEY_INFO_LOG_PURPOSE, "checkConnectCall", KEY_INFO_LOG_READYSTATE, readyState);
        URI connectURI;

        synchronized (lock) {
            if (NXPSessionUtil.canNotConnectable(readyState)) {
                return;
            }

            if (webSocket != null) {
                printDebuggingMessage("WebSocket - retryConnect 가 요청 되었습니다.");
                // The state is set to CONNECTING before the asynchronous reconnect, so callbacks
                // and other runnables see an attempt in progress.
                readyState = NXPReadyState.CONNECTING;
                webSocket.reconnect();
                return;
            }

            try {
                String connectURL = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Session).getUrl();
                connectURI = new URI(connectURL + uuid);
                printDebuggingMessage("WebSocket - getUrl, connectURI : " + connectURI.toString());
            } catch (Exception e) {
                // When the URL cannot be read or parsed, webSocket stays null, the state is
                // unchanged and no retry is queued; only a later connectionRunnable tries again.
                return;
            }

            webSocket = createWebSocket(connectURI);
            readyState = NXPReadyState.CONNECTING;
            webSocket.connect();
        }
    }

    private WebSocketClient createWebSocket(URI connectURI) {
        String host = connectURI.getHost();

        return new WebSocketClient(connectURI) {
            @Override
            public void onOpen(ServerHandshake handshakeData) {
                printDebuggingMessage("WebSocket - onOpen, handshakeData : " + handshakeData.getHttpStatusMessage());
                synchronized (lock) {
                    // Below API 24 onSetSSLParameters skips the parent setup, so the certificate
                    // is checked here against the host with the default HostnameVerifier; on a
                    // mismatch the close that follows triggers a normal retry, since isForceClose
                    // is false.
                    if (Build.VERSION.SDK_INT < 24) {
                        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        SSLSession session = ((SSLSocket) getSocket()).getSession();

                        if (!verifier.verify(host, session)) {
                            readyState = NXPReadyState.DISCONNECTING;
                            close(1000, "No subjectAltNames on the certificate match");
                            return;
                        }
                    }

                    readyState = NXPReadyState.CONNECTED;

                    // Link is sent on every open, including reconnects, so the token is attached
                    // to each new connection.
                    if (NXStringUtil.isNotNull(npToken)) {
                        linkRequest(npToken);
                    }

                    startSendPingTimer();
                    cancelRetryConnection();

                    onOpenTimestamp = getCurrentSystemTime();
                    // Example: an error at 1000 ms and an open at 4000 ms log a reconnect latency
                    // of 3000.
                    if (onErrorTimestamp != 0) {
                        ToyLog.i(WEBSOCKET, KEY_INFO_LOG_ACTION, "onOpen", KEY_INFO_LOG_PURPOSE, "checkReconnectLatency", KEY_INFO_LOG_LATENCY, (onOpenTimestamp - onErrorTimestamp));
                        onErrorTimestamp = 0;
                    } else {
                        ToyLog.i(WEBSOCKET, KEY_INFO_LOG_ACTION, "onOpen", KEY_INFO_LOG_PURPOSE, "checkOnOpen");
                    }

                    firstRetryConnection = true;
                    // Cached messages need CONNECTED, which was set just above, before
                    // notifyCachedMessageRunnable delivers them.
                    workerHandler.post(notifyCachedMessageRunnable);
                }
            }

            @Override
            public void onMessage(String message) {
                ToyLog.d("WebSocket - didReceiveMessage : " + message);

                // Order matters: acks are consumed first, then text is parsed, the four required
                // fields are checked and the ID is de-duplicated. Duplicates are still acked but
                // not delivered, and new messages are cached by ID before observers see them.
                if (messageProcessing.isServerAck(message)) {
                    printDebuggingMessage(message);
                    cancelWaitServerAck();
                    return;
                }

                JSONObject jsonMessage = NXPSessionUtil.stringToJsonObject(message);
                if (jsonMessage == null) {
                    printDebuggingMessage(message);
                    return;
                }

                if (!validateServerMessage(jsonMessage)) {
                    printDebuggingMessage(message);
                    return;
                }

                if (checkDuplicateMessage(jsonMessage)) {
                    sendClientAck(jsonMessage);
                    return;
                }

                cachingServerMessage(jsonMessage);
                notifySessionMessage(jsonMessage);
                sendClientAck(jsonMessage);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                printDebuggingMessage("WebSocket - onClose, code : " + code + ", reason : " + reason + ", remote : " + remote + ", isForceClose:" + isForceClose);
                // Close handling runs on the worker thread, not on the client thread.
                workerHandler.post(handleWebSocketOnCloseEventRunnable);
            }

            @Override
            public void onError(Exception ex) {
                printDebuggingMessage("WebSocket - onError : " + ex.getMessage());
                // Records when the error happened so onOpen can log the reconnect latency.
                onErrorTimestamp = getCurrentSystemTime();
                workerHandler.post(handleWebSocketOnCloseEventRunnable);
            }

            @Override
            protected void onSetSSLParameters(SSLParameters sslParameters) {
                // From API 24 the parent's SSL parameter setup is applied; below it onOpen does
                // the hostname check instead.
                if (Build.VERSION.SDK_INT >= 24) {
                    super.onSetSSLParameters(sslParameters);
                }
            }
        };
    }

    private void disconnect() {
        // Nothing happens without a client or when the state forbids it; otherwise the state stays
        // DISCONNECTING until the close event sets DISCONNECTED.
        if (webSocket == null || NXPSessionUtil.canNotDisconnectable(readyState)) {
            return;
        }

        readyState = NXPReadyState.DISCONNECTING;
        webSocket.close();
    }

    private void linkRequest(String token){
        // Callers hold lock; sending needs a client in the CONNECTED state.
        if (webSocket == null || NXPSessionUtil.isNotConnected(readyState)){
            printDebuggingMessage("WebSocket - linkRequest : 연결 상태가 CONNECTED 가 아닌데도 불구하고 linkRequest 요청이 호출 되었습니다.");
            return;
        }
        try{
            // The timeout is queued before sending so an ack arriving right after send finds it
            // and cancels it.
            waitServerAck();
            // The token is placed into the JSON text as given.
            String linkRequest = "{\"type\":\"LINK\", \"npToken\":\"" + token + "\"}";
            webSocket.send(linkRequest);
            printDebuggingMessage("WebSocket - linkRequest");
        }catch (WebsocketNotConnectedException e){
            ToyLog.i(WEBSOCKET, KEY_INFO_LOG_ACTION, "linkRequest", KEY_INFO_LOG_PURPOSE, "checkWebsocketNotConnectedException");
            // A failed send forces a close, and since isForceClose is false the close event
            // schedules a reconnect.
            abnormalCaseDisconnect();
        }
    }

    private void unlinkRequest(){
        if (webSocket == null || NXPSessionUtil.isNotConnected(readyState)) {
            printDebuggingMessage("WebSocket - unlinkRequest : 연결 상태가 CONNECTED 가 아닌데도 불구하고 unlinkRequest 요청이 호출 되었습니다.");
            return;
        }
        try {
            // Same ack timeout as LINK; waitServerAckRunnable decides between resending UNLINK or
            // LINK from npToken.
            waitServerAck();
            String unlinkRequest = "{\"type\":\"UNLINK\"}";
            webSocket.send(unlinkRequest);
            printDebuggingMessage("WebSocket - unlinkRequest");
        }catch (WebsocketNotConnectedException e){
            ToyLog.i(WEBSOCKET, KEY_INFO_LOG_ACTION, "unlinkRequest", KEY_INFO_LOG_PURPOSE, "checkWebsocketNotConnectedException");
            abnormalCaseDisconnect();
        }
    }

    private void abnormalCaseDisconnect(){
        readyState = NXPReadyState.DISCONNECTING;
        // Has no null check; every caller has already checked that webSocket is not null.
        webSocket.close();
    }

    //server message handling

    private boolean checkDuplicateMessage(JSONObject jsonMessage) {
        String messageID;
        try {
            // A message without a readable ID counts as new.
            messageID = jsonMessage.getString(KEY_MESSAGE_ID);
        } catch (JSONException e) {
            ToyLog.d("failed checkDuplicateMessage. exception:" + e.getMessage());
            return false;
        }
        // Linear search over at most 20 recent IDs.
        return cachedServerMessage.contains(messageID);
    }

    private void cachingServerMessage(JSONObject jsonMessage) {
        String type = jsonMessage.optString(KEY_MESSAGE_TYPE);
        // DEBUG messages never enter the duplicate list or the observer-less cache.
        if (type.equals("DEBUG")) {
            return;
        }

        String messageID;
        try {
            messageID = jsonMessage.getString(KEY_MESSAGE_ID);
        } catch (JSONException e) {
            ToyLog.d("failed cachingServerMessage. exception:" + e.getMessage());
            return;
        }

        // Keeps at most 20 IDs: with 20 stored, index 0 is removed before the new ID is added,
        // leaving 20.
        if (cachedServerMessage.size() >= 20) {
            cachedServerMessage.remove(0);
        }
        cachedServerMessage.add(messageID);

        // The whole list is rewritten to preferences after each new ID.
        NXToyCommonPreferenceController.getInstance().cachingSessionMessage(NXJsonUtil.toJsonString(cachedServerMessage));
        // The message is still passed to notifySessionMessage, but with no observers it is only
        // kept here for later replay.
        if (sessionMessageObserverList.size() < 1) {
            cachedTempMessage.add(jsonMessage.toString());
        }
    }

    /**
     * Only UNICAST messages are acked. With npsn absent or 0 the ack names the session uuid;
     * otherwise, for example {"id":"m1","type":"UNICAST","npsn":5}, the ack sent is
     * {"id":"m1","type":"ACK","npsn":5}.
     */
    private void sendClientAck(JSONObject jsonMessage) {
        String messageID = jsonMessage.optString(KEY_MESSAGE_ID);
        String type = jsonMessage.optString(KEY_MESSAGE_TYPE);

        if (!type.equals("UNICAST")) {
            return;
        }

        synchronized (lock) {
            if (webSocket == null || NXPSessionUtil.isNotConnected(readyState)) {
                printDebuggingMessage("WebSocket - client ack : 연결 상태가 CONNECTED 가 아닌데도 불구하고 client ack 송신이 요청 되었습니다.");
                return;
            }

            try {
                printDebuggingMessage("WebSocket - client ack");
                long npsn = jsonMessage.optLong(KEY_NPSN);
                if (npsn == 0) {
                    webSocket.send("{\"id\":\"" + messageID + "\",\"type\":\"ACK\",\"uuid\":\"" + uuid + "\"}");
                } else {
                    webSocket.send("{\"id\":\"" + messageID + "\",\"type\":\"ACK\",\"npsn\":" + npsn + "}");
                }
            } catch (WebsocketNotConnectedException e){
                ToyLog.i(WEBSOCKET, KEY_INFO_LOG_ACTION, "sendClientAck", KEY_INFO_LOG_PURPOSE, "checkWebsocketNotConnectedException");
                abnormalCaseDisconnect();
            }
        }
    }

    /**
     * All four keys must be readable with getString; otherwise onMessage drops the message and
     * only echoes it as a debug message.
     */
    private boolean validateServerMessage(JSONObject jsonMessage) {
        try {
            jsonMessage.getString(KEY_MESSAGE_ID);
            jsonMessage.getString(KEY_PUBLISH_TIMESTAMP);
            jsonMessage.getString(KEY_PAYLOAD);
            jsonMessage.getString(KEY_MESSAGE_TYPE);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    private void notifySessionMessage(final JSONObject jsonMessage) {
        // Logging happens on the calling thread; delivery is posted to the main thread, and each
        // observer gets the string form of the message.
        loggingMessageIfNeed(jsonMessage);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the post runs, so observers registered after the post also
                // receive this message.
                for (int i = 0; i < sessionMessageObserverList.size(); i++) {
                    sessionMessageObserverList.get(i).onMessage(jsonMessage.toString());
                }
            }
        });
    }

    private void loggingMessageIfNeed(JSONObject jsonMessage) {
        if (jsonMessage == null) {
            ToyLog.d("json message is null");
            return;
        }

        // DEBUG messages carry an empty timestamp and are never logged here.
        String publishTimestamp = jsonMessage.optString(KEY_PUBLISH_TIMESTAMP);
        if (NXStringUtil.isNotEmpty(publishTimestamp)) {
            String messagePayload = jsonMessage.optString(KEY_PAYLOAD);
            String messageId = jsonMessage.optString(KEY_MESSAGE_ID);
            String messageType = jsonMessage.optString(KEY_MESSAGE_TYPE);
            long messagePublishTimestamp = Long.valueOf(publishTimestamp);

            // Skips messages published before the current open, such as replayed ones. Example:
            // published at 5000 and logged at 5200 gives a latency of 200.
            if ((messagePublishTimestamp - onOpenTimestamp) >= 0) {
                ToyLog.i(WEBSOCKET, KEY_INFO_LOG_ACTION, "onMessage", KEY_INFO_LOG_PURPOSE, "checkMessageFromServer", KEY_INFO_LOG_MESSAGE_ID, messageId, KEY_INFO_LOG_MESSAGE_TYPE, messageType, KEY_INFO_LOG_LATENCY, (System.currentTimeMillis() - messagePublishTimestamp), KEY_INFO_LOG_MESSAGE_PAYLOAD, messagePayload);
            }
        }
    }

    /**
     * Wraps text as a DEBUG-type message with an empty id and timestamp so observers receive it in
     * the same shape as server messages.
     */
    private void printDebuggingMessage(String message) {
        ToyLog.d("printDebuggingMessage : " + message);

        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put(KEY_MESSAGE_TYPE, "DEBUG");
            jsonMessage.put(KEY_PAYLOAD, message);
            jsonMessage.put(KEY_PUBLISH_TIMESTAMP, "");
            jsonMessage.put(KEY_MESSAGE_ID, "");
        } catch (JSONException e) {
            return;
        }

        String strJsonMessage = jsonMessage.toString();

        if (sessionMessageObserverList.size() < 1) {
            // The check runs before adding, so the cache tops out at 21: at 21 entries one is
            // removed and one added.
            if (cachedTempDebugMessage.size() > 20) {
                cachedTempDebugMessage.remove(0);
            }
            cachedTempDebugMessage.add(strJsonMessage);
            return;
        }

        // With observers registered but debugging off, the message is dropped.
        if (debuggingMode) {
            notifySessionMessage(jsonMessage);
        }
    }

    //time util
    private long getCurrentSystemTime() {
        return System.currentTimeMillis();
    }

    //timer
    private void startSendPingTimer() {
        // Each tick pings under lock and cancels its own timer once the connection is no longer
        // CONNECTED.
        sessionEventTimer.startSendPingTimer(new NXPTimerEvent() {
            @Override
            public void onTick() {
                synchronized (lock) {
                    if (webSocket == null || NXPSessionUtil.isNotConnected(readyState)) {
                        printDebuggingMessage("WebSocket - WebSocket ping 전송 : 연결 상태가 CONNECTED 가 아닌데도 불구하고 sendPing 을 시도하였습니다.");
                        sessionEventTimer.cancelSendPingTimer();
                        return;
                    }
                    try {
                        printDebuggingMessage("WebSocket - WebSocket ping 전송");
                        webSocket.sendPing();
                    }catch (WebsocketNotConnectedException e){
                        ToyLog.i(WEBSOCKET, KEY_INFO_LOG_ACTION, "startSendPingTimer", KEY_INFO_LOG_PURPOSE, "checkWebSocketNotConnectedException");
                        abnormalCaseDisconnect();
                    }
                    return;
                }
            }
        });
    }

    /**
     * Called from the close handler on the worker thread. Example: after an open, the first close
     * reconnects at once; if that attempt closes too, the next reconnect waits 10000 ms, and
     * further closes while it is queued add nothing.
     */
    private void retryConnection() {
        ToyLog.d("retryConnection. hasPendingRetryConnectionRunnable : " + hasPendingRetryConnectionRunnable + ", firstRetryConnection : " + firstRetryConnection);

        if (firstRetryConnection) {
            firstRetryConnection = false;
            workerHandler.post(retryConnectionRunnable);
            return;
        }

        if (!hasPendingRetryConnectionRunnable) {
            workerHandler.postDelayed(retryConnectionRunnable, RETRY_CONNECTION_INTERVAL * 1000);
            hasPendingRetryConnectionRunnable = true;
        }
    }

    private void cancelRetryConnection() {
        hasPendingRetryConnectionRunnable = false;
        // Removes only the queued retry; a connect already running is unaffected.
        workerHandler.removeCallbacks(retryConnectionRunnable);
    }

    private void waitServerAck() {
        // Only one timeout at a time, so resends do not pile up while one is pending.
        if (needServerAck) {
            return;
        }
        workerHandler.postDelayed(waitServerAckRunnable, WAIT_SERVER_ACKNOWLEDGE * 1000);
        needServerAck = true;
    }

    private void cancelWaitServerAck() {
        needServerAck = false;
        workerHandler.removeCallbacks(waitServerAckRunnable);
    }

    /**
     * Both callbacks hand their work to the worker thread. onResume clears isForceClose before
     * posting connect so later unexpected closes retry again.
     */
    private NXPProcessLifecycleObserver processLifecycleObserver = new NXPProcessLifecycleObserver() {

        @Override
        public void onResume() {
            printDebuggingMessage("WebSocket - onGameProcessResume 이벤트가 콜백 되었습니다. session 서버로 연결을 시도합니다.");

            isForceClose = false;
            workerHandler.post(connectionRunnable);
        }

        @Override
        public void onPause() {
            workerHandler.post(activityOnPauseRunnable);
        }

    };
}
