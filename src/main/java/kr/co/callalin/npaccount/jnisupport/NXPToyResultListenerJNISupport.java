/*
 * Serves as one native-backed listener for ten result kinds. Each onResult overload funnels into
 * processResult, which serializes the result to JSON. The JSON goes to native OnResult together
 * with the held native pointer and the resultType fixed at construction. The connection, user-info
 * and friends results use a lazily built shared Gson that writes Long values as strings, keeps
 * nulls and skips HTML escaping; all other kinds use NXJsonUtil. As in the single-purpose
 * listeners, setIsNeedFree(true) makes the first delivery zero the pointer, and finalization hands
 * a still-set pointer to native Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import java.lang.reflect.Type;

import kr.co.callalin.npaccount.auth.result.NXPGetAdMessagePolicyResult;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPEveListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;
import kr.co.callalin.npaccount.listener.NXPGetAdMessagePolicyListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.listener.NXPPromotionDisplayListener;
import kr.co.callalin.npaccount.promotion.result.NXPToyDisplayPromotionResult;
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;

public class NXPToyResultListenerJNISupport implements NXPKakaoConnectionListener,
		NXPKakaoConnectionStatusListener,
		NXPKakaoUserInfoListener,
		NXPKakaoFriendsListener,
		NXPKakaoMessageSettingsListener,
		NXPCreateKakaoGuildChatListener,
		NXPPromotionDisplayListener,
		NXPGameMetaInfoListener,
		NXPEveListener,
		NXPGetAdMessagePolicyListener {

	/**
	 * Built once by sharedDefaultGson and then reused by every instance of this class.
	 */
	private static Gson defaultGson;
	private long nativePtr;
	private   boolean     isNeedFree   = false;
	/**
	 * Fixed per instance and sent with every result, so the single native OnResult entry receives
	 * the creator's tag alongside the JSON, whichever overload fired.
	 */
	private final int   resultType;

	public NXPToyResultListenerJNISupport(long ptr, int result) {
		nativePtr = ptr;
		resultType = result;
	}

	public void setIsNeedFree(boolean isneedFree) {
		isNeedFree = isneedFree;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (nativePtr != 0) {
				Finalize(nativePtr);
			}
		} finally {
			super.finalize();
		}
	}


	@Override
	public void onResult(NXPKakaoConnectionResult result) {
		processResult(result);
	}

	@Override
	public void onResult(NXPKakaoConnectionStatusResult result) {
		processResult(result);
	}

	@Override
	public void onResult(NXPKakaoUserInfoResult result) {
		processResult(result);
	}

	@Override
	public void onResult(NXPKakaoFriendsResult result) {
		processResult(result);
	}

	@Override
	public void onResult(NXPKakaoMessageSettingsResult result) {
		processResult(result);
	}

	@Override
	public void onResult(NXPCreateKakaoGuildChatResult result) {
		processResult(result);
	}

	@Override
	public void onResult(NXPToyDisplayPromotionResult result) {
		processResult(result);
	}

	@Override
	public void onResult(NXPGameMetaInfoResult result) {
		processResult(result);
	}

	@Override
	public void onResult(NXPEveResult result) {
		processResult(result);
	}

	@Override
	public void onResult(NXPGetAdMessagePolicyResult result) {
		processResult(result);
	}

	/**
	 * There is no null check here: a null result fails every instanceof test and is handed to
	 * NXJsonUtil.toJsonString.
	 */
	private void processResult(NXToyResult result) {
		if (nativePtr == 0) {
			return;
		}

		String res = "{}";

		try {

			// Only these three types take the custom Gson. The connection-status result and the
			// remaining types go through NXJsonUtil.
			if (result instanceof NXPKakaoConnectionResult ||
					result instanceof NXPKakaoUserInfoResult ||
					result instanceof NXPKakaoFriendsResult) {
				res = NXPToyResultListenerJNISupport.sharedDefaultGson().toJson(result);
			} else {
				res = NXJsonUtil.toJsonString(result);
			}

		} catch (Exception e) {
			ToyLog.d("Failed to convert result to json string : " + result);
			e.printStackTrace();
		}

		// Runs even after a serialization failure, in which case res is still "{}".
		OnResult(nativePtr, resultType, res);

		if(isNeedFree){
			nativePtr = 0;
		}
	}

	static public native void OnResult (long ptr, int resultType, String res);
	static public native void Finalize (long ptr);


	/**
	 * Builds the Gson on first use with a check outside and inside the lock. The lock is the
	 * monitor of NXJsonUtil.class, so it is shared with any other code that synchronizes on that
	 * class.
	 */
	public static Gson sharedDefaultGson() {
		if(defaultGson == null) {
			synchronized (NXJsonUtil.class) {
				if(defaultGson == null) {
					GsonBuilder builder = new GsonBuilder();
					builder.registerTypeAdapter(Long.class, new LongSerializer());
					builder.disableHtmlEscaping();
					builder.serializeNulls();
					defaultGson = builder.create();
				}
			}
		}
		return defaultGson;
	}

	/**
	 * Writes each boxed Long as a JSON string. For example, 1234567890123L becomes "1234567890123"
	 * with quotes instead of a bare number.
	 */
	private static class LongSerializer implements JsonSerializer<Long> {
		@Override
		public JsonElement serialize(Long value, Type type, JsonSerializationContext jsonSerializationContext) {
			return new JsonPrimitive(String.valueOf(value));
		}
	}
}
