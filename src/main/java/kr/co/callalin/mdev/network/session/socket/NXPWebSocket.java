/*
 * Holds one process-wide session web socket, created by reflection, and fans its incoming messages
 * out to registered observers as NXPSessionMessage objects. Every public entry point runs its work
 * on the main thread: inline when the caller is already there, posted otherwise. initialize must
 * run first, because each other call returns early while isInitialized is false. A debug flag set
 * before initialization is stored and applied during initialize.
 */
package kr.co.callalin.mdev.network.session.socket;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.socket.WebSocketInterface;
import com.callalin.core.socket.WebSocketTestSupportInterface;
import com.callalin.core.socket.callback.SessionMessageObserver;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.callalin.mdev.network.session.socket.listener.NXPSessionMessageObserver;
import kr.co.callalin.mdev.network.session.socket.model.NXPSessionMessage;

public class NXPWebSocket {
	/**
	 * Resets the singleton so initialize can build a new socket, and disposes the old one only
	 * when it implements the test-support interface. Observers registered earlier are lost,
	 * because initialize replaces observerList.
	 */
	private static NXPFinalizer finalizer = new NXPFinalizer() {
		@Override
		public void finalize() {
			NXPWebSocket nxPremiumWebSocket = NXPWebSocket.LazyHolder.INSTANCE;
			nxPremiumWebSocket.isInitialized = false;
			if(nxPremiumWebSocket.webSocket instanceof WebSocketTestSupportInterface) {
				((WebSocketTestSupportInterface)nxPremiumWebSocket.webSocket).dispose();
			}
		}
	};

	public static NXPWebSocket getInstance() {
		return LazyHolder.INSTANCE;
	}

	private WebSocketInterface webSocket;
	private List<NXPSessionMessageObserver> observerList;
	private SessionMessageObserver internalSessionMessageObserver = new SessionMessageObserver() {
		@Override
		public void onMessage(String data) {
			NXPSessionMessage sessionMessage = null;
			try{
				sessionMessage = NXJsonUtil.fromObject(data, NXPSessionMessage.class);
			} catch (Exception e) {
				ToyLog.d("failed to convert sessionMessage error :" + e);
			}

			if(sessionMessage == null) {
				// Unparseable payloads still reach observers, as a DEBUG message carrying a
				// conversion-failure text, rather than being dropped.
				sessionMessage = new NXPSessionMessage("DEBUG","Failed to convert sessionMessage");
			}

			for (int i = 0; i < observerList.size(); i++){
				observerList.get(i).onMessage(sessionMessage);
			}
		}
	};

	private Boolean debugEnabled = null;
	private boolean isInitialized = false;
	private NXPWebSocket() {

	}

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private static class LazyHolder {
		private static final NXPWebSocket INSTANCE = new NXPWebSocket();
	}

	public void initialize() {
		// Posted calls run later, so a caller off the main thread cannot rely on the socket
		// existing when initialize returns.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isInitialized) {
						return;
					}

					// If this class cannot be loaded or instantiated, the exception is logged and
					// the instance stays uninitialized, so every later call returns early.
					Class<?> clazz = Class.forName("kr.co.callalin.mdev.network.session.socket.NXPWebSocketManager");
					webSocket = (WebSocketInterface) clazz.newInstance();
					webSocket.initialize(NXToyCommonPreferenceController.getInstance().getUUID());
					if (debugEnabled != null) {
						webSocket.setDebuggingMode(debugEnabled.booleanValue());
					}
					isInitialized = true;
					// Created only here, so register and unregister do nothing until initialize
					// has finished.
					observerList = new CopyOnWriteArrayList<>();
					webSocket.registerMessageObserver(internalSessionMessageObserver);

				} catch (Exception e) {
					ToyLog.d("failed to create WebSocket class. error:" +e);
				}
			}
		});
	}

	public void updateUserInfo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized) {
					return;
				}

				// An empty or missing token sends null user info, so the socket gets no npToken
				// entry rather than an empty one.
				String nptoken = NXToySessionManager.getInstance().getSession().getNptoken();
				Map<String, Object> userInfo = null;

				if(NXStringUtil.isNotEmpty(nptoken)) {
					userInfo = new HashMap<String, Object>();
					userInfo.put("npToken", nptoken);
				}

				webSocket.setUserInfo(userInfo);
			}
		});
	}

	public void registerSessionMessageObserver(final NXPSessionMessageObserver observer){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (!isInitialized || observer == null) {
					return;
				}

				// Duplicate registrations are ignored, so each observer receives each message
				// once.
				if (observerList.contains(observer)) {
					return;
				}

				observerList.add(observer);
			}
		});
	}

	public void unregisterSessionMessageObserver(final NXPSessionMessageObserver observer){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized) {
					return;
				}

				if(observerList != null) {
					if (observer == null) {
						return;
					}

					observerList.remove(observer);
				}
			}
		});
	}

	private void runOnUiThread(Runnable runnable){
		// Comparing loopers tells whether the caller is already on the main thread. On a thread
		// without a looper, myLooper is null, so the work is posted as well.
		if ( Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	private void setDebugEnabled(final boolean enabled) {
		// Stored before the post so that an initialize running later still applies it, even when
		// the socket does not exist yet.
		debugEnabled = enabled;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isInitialized) {
					return;
				}

				webSocket.setDebuggingMode(enabled);
			}
		});
	}

	private void skipServerAckProcessing(final boolean skip) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isInitialized) {
					return;
				}

				webSocket.skipServerAckProcessing(skip);
			}
		});
	}
}
