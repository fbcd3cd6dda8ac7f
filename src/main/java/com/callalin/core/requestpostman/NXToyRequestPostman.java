/*
 * Sends the SDK's HTTP requests through one Volley queue and turns each outcome into an
 * NXToyResult. postSyncRequest blocks on a RequestFuture and returns the result, while postRequest
 * hands it to a listener. Both wrap the NXToyRequest in an NXToyByteArrayRequest that reads
 * headers and body from it, decrypt Bolt responses with NXCrypto, parse the text into the
 * request's result class and map Volley failures to error codes in convertVolleyErrorToToyResult.
 * A Bolt response reporting an expired token triggers a token-creation request, saves the new
 * token in the session, rebuilds the headers and resends the same request object.
 * tokenRefreshRequests, shared by both paths, marks the requests that are inside such a round.
 */
package com.callalin.core.requestpostman;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;
import com.callalin.core.util.NXStringUtil;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NXToyRequestPostman {
	
	/**
	 * Volley retry count: with 1, a request that fails with a retryable error such as a timeout is
	 * sent at most twice in total.
	 */
	public final int MAX_RETRIES_COUNT = 1;	
	/**
	 * Used twice: as the per-attempt timeout in the DefaultRetryPolicy and as the wait limit of
	 * future.get in postSyncRequest. With the default backoff multiplier of 1, the retry's timeout
	 * grows from 30000 to 60000 ms. The blocking wait of 30000 ms therefore roughly covers the
	 * first attempt, and when it runs out, the TimeoutException branch reports NETWORK_TIMEOUT.
	 */
	public final int TIME_OUT_MILLISECONDS = 30000;
	
	/**
	 * One queue for all traffic of this instance; both postRequest overloads and postSyncRequest
	 * add to it.
	 */
	private RequestQueue requestQueue;
	
	/**
	 * Membership is by object identity, not equals(), so it follows the exact request being
	 * resent. It is synchronized because the synchronous path runs on the caller's thread while
	 * the asynchronous path runs in Volley listeners. A false return from add() is what stops a
	 * second refresh round for a request that is already marked.
	 */
	private final Set<NXToyRequest> tokenRefreshRequests = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<NXToyRequest, Boolean>()));
	
	/**
	 * Holder idiom: the JVM builds the shared instance once, on the first getInstance() call. The
	 * constructor is still public, so any other instance gets its own queue and its own refresh
	 * set.
	 */
	private static class Singleton {
		private static final NXToyRequestPostman instance = new NXToyRequestPostman();
	}
	
	public static NXToyRequestPostman getInstance() {
		return Singleton.instance;
	}

	public NXToyRequestPostman() {
		// No cache layer, and BasicNetwork over HurlStack, so each request goes to the network
		// through HttpURLConnection. start() launches the dispatcher threads; requests added
		// before it would only wait in the queue.
		requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		requestQueue.start();
	}
	
	/**
	 * SDK 내부에서 동기식으로 패킷을 요청할 때 사용하는 메서드입니다.
	 * @param request 패킷정보
	 * @return 요청결과
	 */
	public NXToyResult postSyncRequest(final NXToyRequest request) {
		// The body bytes are decoded with the platform charset only for this debug log.
		ToyLog.dd("### HTTPRequest : \n" + request.getMethod() + " " + request.getHttpURL() + "\nheader:" + NXJsonUtil.toPrettyPrintingJsonString(request.getMessageHeader()) + "\nbody:" + NXJsonUtil.toPrettyPrintingJsonString(new String(request.getMessageBody())));
		
		NXToyResult result = null;
		// The future serves as both the success and the error listener. future.get below either
		// returns the raw response bytes or throws ExecutionException wrapping the VolleyError.
		RequestFuture<byte[]> future = RequestFuture.newFuture();
		// Headers and body are read from the NXToyRequest when Volley builds the connection, not
		// when this wrapper is created.
		NXToyByteArrayRequest nxToyRequest = new NXToyByteArrayRequest(request.getMethod().getValue(), request.getHttpURL(), future, future) {
			@Override
			public Map<String, String> getHeaders() {
				return request.getMessageHeader();
			}
			
			@Override
			public byte[] getBody() {
				return request.getMessageBody();
			}
		};
		
		nxToyRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Precondition: do not call this on the main thread. The default RequestQueue delivers
		// results through the main looper, so blocking that thread leaves the future unfilled
		// until the 30000 ms wait ends.
		requestQueue.add(nxToyRequest);
		try {
			byte[] response = future.get(TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
			if (request instanceof NXToyBoltRequest) {
				String resultString = "";
				try {
					NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;
					// A crypto key below 1 (zero or negative) means none was set on the request,
					// so the session's getNpsn() value is used as the key instead.
					long cryptoKeyNpsn = boltRequest.getCryptoKey();
					if (cryptoKeyNpsn < 1) {
						cryptoKeyNpsn = NXToySessionManager.getInstance().getSession().getNpsn();
					}
					
					// decryptResponse throws on any crypto failure, and the catch below turns that
					// into a result.
					resultString = decryptResponse(response, boltRequest.getDecryptType(), cryptoKeyNpsn);
					if (NXStringUtil.isNotNull(resultString)) {
						ToyLog.dd("### HTTPResponse : " + resultString);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToyLog.d("### HTTPResponse. Decrypt fail, and catch exception. message is " + e.getMessage());
					// A decrypt failure returns PARSE_ERR1 at once, before any parsing or token
					// check.
					result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Response decrypt fail.", NXToyRequestPostman.class.getSimpleName() + " fail to decrypt, message is " + e.getMessage(), request.getResultClass());
					NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
					clearMessageBody(request);
					return result;
				}
				
				// A decrypted error body still arrives here as HTTP success, so token expiry is
				// detected from the parsed errorCode, not from a Volley error.
				result = convertSuccessResponseToToyResult(resultString, request.getResultClass());
				
				// An expired token triggers a token-creation request, stores the new token in the
				// session and rebuilds this request's headers from it. The same request object is
				// then sent again, so its body must still be intact at this point. A resend
				// that again reports an expired token is returned without another refresh round.
				if (result.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode() && tokenRefreshRequests.add(request)) {
					NXToyCreateNPTokenRequest createTokenRequest = new NXToyCreateNPTokenRequest();
					NXToyResult createTokenResult = postSyncRequest(createTokenRequest);
					
					if (createTokenResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
						// The cast relies on a successful token request yielding the
						// NXToyCreateTokenResult type.
						NXToyCreateTokenResult tokenResult = (NXToyCreateTokenResult) createTokenResult;

						String newToken = tokenResult.result.npToken;
						ToyLog.d("Refresh token success.");

						NXToySessionManager sessionManager = NXToySessionManager.getInstance();
						// The token is saved before the headers are rebuilt from the session, so
						// setRequestHeader picks up the new value.
						sessionManager.getSession().setNPToken(newToken);
						sessionManager.saveSession();

						((NXToyBoltRequest) request).setRequestHeader(sessionManager.getSession());
						
						try {
							// The nested call clears the body itself when it finishes, so this
							// frame returns its result directly. finally drops the mark even when
							// the resend throws.
							return postSyncRequest(request);
						} finally {
							tokenRefreshRequests.remove(request);
						}
					} else {
						// The mark is dropped here because no resend follows. The caller gets
						// INVALID_NETWORK rather than the token request's own error code.
						tokenRefreshRequests.remove(request);
						ToyLog.e("Refresh token fail.");
						NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode(), "Token refresh fail.", "Token refresh fail.", request.getResultClass());
						NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

						clearMessageBody(request);
						
						return errorResult;
					}
				}
			} else if (request instanceof NXToyPushRequest) {
				// Push, store and community responses are plain text decoded with the platform
				// charset. A request of any other type leaves result null, and the method returns
				// that null.
				String resultString = new String(response);
				
				result = convertSuccessResponseToToyResult(resultString, request.getResultClass());
			} else if (request instanceof NXToyStoreRequest) {
				String resultString = new String(response);

				result = convertSuccessResponseToToyResult(resultString, request.getResultClass());
			} else if (request instanceof NXToyCommunityRequest) {
				String resultString = new String(response);
				
				result = convertSuccessResponseToToyResult(resultString, request.getResultClass());
			} 
		} catch(ExecutionException e) {
			// Volley failures arrive as the cause of the ExecutionException. Any other cause is
			// reported as NETWORK_CONNECTION_LOST with the exception message in the detail text.
			Throwable cause = e.getCause();
			if(cause instanceof VolleyError) {
				VolleyError volleyError = (VolleyError) cause;

				NXToyResult errorResult = convertVolleyErrorToToyResult(volleyError, request);
				clearMessageBody(request);	
				return errorResult;
			} else {
				ToyLog.d("Catch exception. message is " + e.getMessage());
				NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), "Fail to post request.", NXToyRequestPostman.class.getSimpleName() + " fail to post " + request.getClass().getSimpleName() + " message is " + e.getMessage(), request.getResultClass());
				NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

				clearMessageBody(request);
				
				return errorResult;
			}
		} catch(InterruptedException e) {
			// An interrupt while waiting gives up on the response and reports
			// NETWORK_CONNECTION_LOST.
			ToyLog.d("Catch interrupt signal exception, but not receive response, message : " + e.getMessage());
			NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), "Catch interrupt signal exception, but not receive response.", request.getClass().getSimpleName() + " catch interrupt signal exception, but not receive response. fail to post " + request.getClass().getSimpleName() + " message is " + e.getMessage(), request.getResultClass());
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

			clearMessageBody(request);
			
			return errorResult;
		} catch(TimeoutException e) {
			// Reached when the 30000 ms wait ends without any answer from the queue.
			ToyLog.d("Catch Network time out, Please check your network environment. ");
			NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode(), "Network time out.", NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please check your network environment. : " + e, request.getResultClass());
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
			return errorResult;
		}
		
		clearMessageBody(request);
		
		return result;
	}
	
	/**
	 * Turns response text into an instance of resultClass. A null class gives PARSE_ERR3, empty
	 * text gives a SUCCESS result, and text that does not parse gives PARSE_ERR1.
	 */
	private NXToyResult convertSuccessResponseToToyResult(String resultString, Class<? extends NXToyResult> resultClass) {
		if (resultClass == null) {
			NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR3.getCode(), NXToyRequestPostman.class.getSimpleName() + " fail to convert result. ResultClass is null, parsing fail", "Response parsing fail", resultClass);
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
			return errorResult;
		}
		
		// An empty body counts as success: makeErrorResult builds an instance of resultClass
		// carrying the SUCCESS code and the "Success" texts.
		if (resultString == null || resultString.length() == 0)
			return NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(), "Success", "Success", resultClass);  
		
		NXToyResult result = null;
		
		try {
			result = NXJsonUtil.fromObject(resultString, resultClass);
		} catch (Exception e) {
			if  (resultString != null && resultString.length() > 0) {
				// The raw response goes in as the detail message, so the text that failed to parse
				// can be seen in the result.
				NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Can not convert response to result class", resultString, resultClass);
				NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
				return errorResult;
			}
				
			NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR2.getCode(), NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Response parsing fail", "Response parsing fail", resultClass);
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
			return errorResult;
		}
		return result;
	}
	
	/**
	 * Maps a VolleyError to an error result. The transport causes are tested first, then the error
	 * type, and for a ServerError the HTTP status and the JSON body decide the code.
	 */
	private NXToyResult convertVolleyErrorToToyResult(VolleyError volleyError, final NXToyRequest request) {
		if (volleyError == null  || request == null) {
			ToyLog.d("VolleyError is null or request is null.");
			// A null request leaves no result class, so null is passed as the class.
			NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(), "VolleyError or request is null.", NXToyRequestPostman.class.getSimpleName() + "'s VolleyError or request is null.", request != null ? request.getResultClass() : null);
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
			return errorResult;
		}
		
		// A NoConnectionError can carry an UnknownHostException as its cause. This test therefore
		// has to come before the next one so that the case is reported as NETWORK_UNAVAILABLE
		// rather than NETWORK_CONNECTION_LOST.
		if (volleyError.getCause() instanceof UnknownHostException) {
			UnknownHostException unknownHostException = (UnknownHostException) volleyError.getCause();
			ToyLog.d("Catch Network unavailable exception, Please check your network environment. " + unknownHostException.getMessage());

			NXToyResult clientErrorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), "Network unavailable.", NXToyRequestPostman.class.getSimpleName() + " catch unknown host exception, Please check your network environment. : " + unknownHostException.getMessage(), request.getResultClass());
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), clientErrorResult);
			return clientErrorResult;
		}
		else if (volleyError.getCause() instanceof ConnectException || volleyError instanceof NoConnectionError) {
			ToyLog.d("Catch Connect exception, Please check Toy Server environment. " + volleyError.getMessage());

			NXToyResult clientErrorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), "Network connection exception.", NXToyRequestPostman.class.getSimpleName() + " catch Connection exception, Please check Toy Server environment.: " + volleyError, request.getResultClass());
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), clientErrorResult);
			return clientErrorResult;
		}
		else if (volleyError instanceof TimeoutError) {
			ToyLog.d("Catch Network time out, Please check your network environment. " + volleyError.getMessage());

			NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode(), "Network time out.", NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please check your network environment. : " + volleyError, request.getResultClass());
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
			return errorResult;
		}
		else if(volleyError instanceof ServerError) {
			// Without networkResponse there is no status code or body to inspect, so INVALID_ARGS
			// is returned.
			if (volleyError.networkResponse == null || volleyError == null)  {
				ToyLog.d("Catch Server error, but not returns more detail info. " + volleyError.getMessage());
				NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(), "Server error, but not returns more detail info.", NXToyRequestPostman.class.getSimpleName() + "catch Server error, but not returns more detail info. : " + volleyError.getMessage(), request.getResultClass());
				NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
				return errorResult;
			}
			
			NXToyResult errorResult = null;
			// The body is decoded with the platform charset and must be a JSON object for any of
			// the mappings below.
			String errorString = new String(volleyError.networkResponse.data);
			int statusCode = volleyError.networkResponse.statusCode;
			
			JsonObject errorJson = null;
	        try {
	        	JsonParser parser = new JsonParser();
	        	JsonElement element = parser.parse(errorString);
	        	// A body that parses to something other than an object, such as an array or a
	        	// number, is rejected here with PARSE_ERR1.
	        	if (element.isJsonNull() || !element.isJsonObject()) {
	        		ToyLog.d("Catch Server error, but Error string is null or not Json String. " + errorString);
					NXToyResult jsonErrorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Error string is null or not Json String.", NXToyRequestPostman.class.getSimpleName() + "catch Server error, but string is null or not Json String. : " + errorString, request.getResultClass());
					NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), jsonErrorResult);
					return jsonErrorResult;
	        	}
	        	
	        	errorJson = element.getAsJsonObject();
				ToyLog.d("Server error, Json Error String : " + errorJson);
			} catch (JsonParseException e) {
				ToyLog.e("Catch Server error, but string is not Json String. " + errorString);
				NXToyResult jsonErrorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Error string is not Json String.", NXToyRequestPostman.class.getSimpleName() + "catch Server error, but Error string is not Json String. : " + errorString, request.getResultClass());
				NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), jsonErrorResult);
				return jsonErrorResult;
			}

	        // Each request type names its error fields differently. For example, a Bolt 400 with
	        // {"errorCode":123,"errorText":"a","errorDetail":"b"} becomes code 123, message "a"
	        // and detail "b", while store requests use error_code, error and error_description.
	        if (statusCode >= 400 && statusCode < 500) {
	        	try {
	        	if (request instanceof NXToyPushRequest) {
	        		errorResult =  NXNetworkUtil.makeErrorResult(errorJson.get("errorCode").getAsInt(), errorJson.get("error").getAsString(), errorJson.get("errorDescription").getAsString(), request.getResultClass());
				} else if (request instanceof NXToyBoltRequest) {
					errorResult =  NXNetworkUtil.makeErrorResult(errorJson.get("errorCode").getAsInt(), errorJson.get("errorText").getAsString(), errorJson.get("errorDetail").getAsString(), request.getResultClass());
				} else if (request instanceof NXToyStoreRequest) {
					errorResult =  NXNetworkUtil.makeErrorResult(errorJson.get("error_code").getAsInt(), errorJson.get("error").getAsString(), errorJson.get("error_description").getAsString(), request.getResultClass());
				} else if (request instanceof NXToyCommunityRequest) {
					// Community errors tolerate missing fields. The code falls back to
					// COMMUNITY_UNKNOWN_ERROR and the texts fall back to "".
					JsonElement errorCodeElement = errorJson.get("errorCode");
					JsonElement errorDescriptionElement = errorJson.get("error");
					JsonElement errorDetailElement = errorJson.get("errorDescription");
					errorResult =  NXNetworkUtil.makeErrorResult(errorCodeElement != null ? errorCodeElement.getAsInt() : NXToyErrorCode.COMMUNITY_UNKNOWN_ERROR.getCode(), errorDescriptionElement != null ? errorDescriptionElement.getAsString() : "", errorDetailElement != null ? errorDetailElement.getAsString() : "", request.getResultClass());
				} else {
					errorResult =  NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(), "Unknown request type.", NXToyRequestPostman.class.getSimpleName() + " can not make error result, due to Unknown request type.", request.getResultClass());
				}
				} catch (RuntimeException e) {
					ToyLog.e("Catch Server error, but error Json lacks expected fields. " + errorString);
					errorResult =  NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Error Json lacks expected fields.", NXToyRequestPostman.class.getSimpleName() + "catch Server error, but error Json lacks expected fields. : " + errorString, request.getResultClass());
				}
			}
	        else if (statusCode >= 500 && statusCode < 600) {
	        	// Only community requests read the body on 500 and 503. All other 5xx cases, and
	        	// other request types, get the fixed TOYSERVER_INTERNAL_SERVER_ERROR.
	        	if (statusCode == 500 || statusCode == 503) {
	        		if (request instanceof NXToyCommunityRequest) {
						JsonElement errorCodeElement = errorJson.get("errorCode");
						JsonElement errorDescriptionElement = errorJson.get("error");
						JsonElement errorDetailElement = errorJson.get("errorDescription");
						errorResult =  NXNetworkUtil.makeErrorResult(errorCodeElement != null ? errorCodeElement.getAsInt() : NXToyErrorCode.COMMUNITY_UNKNOWN_ERROR.getCode(), errorDescriptionElement != null ? errorDescriptionElement.getAsString() : "", errorDetailElement != null ? errorDetailElement.getAsString() : "", request.getResultClass());
					} else {
						errorResult =  NXNetworkUtil.makeErrorResult(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), "Internal server error.", "Request success but toy internal server error. Please Check Toy Server environment.", request.getResultClass());
					}
	        	} else {
	        		errorResult =  NXNetworkUtil.makeErrorResult(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), "Internal server error.", "Request success but toy internal server error. Please Check Toy Server environment.", request.getResultClass());
	        	}
	        }
	        else if (statusCode >= 200 && statusCode < 300)
	        	errorResult =  NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(), "Need to redirection.", "Request success but need to redirection. Please Check Toy's request postman.", request.getResultClass());
	        else if (statusCode >= 300 && statusCode < 400)
	        	errorResult =  NXNetworkUtil.makeErrorResult(NXToyErrorCode.NEED_ADDITIONAL_ACTION.getCode(), "Need to additional action.", "Request success but need to additional action. Please Check Toy's request postman.", request.getResultClass());
	        else
	        	errorResult =  NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(), request.getResultClass() + "Unknown error", "Please Check toy's request postman.", request.getResultClass());
	        
	        // Localization is applied once here for every status branch above.
	        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
	        ToyLog.e("Convert Error response to error Result, HttpStatusCode : " + statusCode + ", Error result is : \n " + errorResult.toString());

			return errorResult;
		}
		else if (volleyError instanceof ParseError) {
			// ParseError is raised by Volley when it cannot turn the network response into a
			// response object.
			NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Fail to parsing ErrorResponse.", NXToyRequestPostman.class.getSimpleName() + " fail to parsing ErrorResponse. Volley's response parsingError. : " + volleyError, request.getResultClass());
			ToyLog.e("Fail to parsing ErrorResponse.", "result", errorResult);
			
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
			return errorResult;
		}
		else {
			// Any other VolleyError type, such as an authentication failure, ends here as
			// UNKNOWN_ERROR.
			ToyLog.e("Fail to convert error result. UnknownError.");
			return NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(), "Fail to convert errorResponse ", request.getResultClass() + " fail to convert error result. UnknownError.", request.getResultClass());
		}
	}
	
	/**
	 * The key argument is the request's crypto key or the session value chosen by the caller. The
	 * decrypted bytes are decoded with the platform charset.
	 */
	private String decryptResponse(byte[] encryptedResponse, NXToyCryptoType decryptType, long cryptKeyUserNumber) throws Exception {
		ToyLog.d("Decrypt response using decrypt npsn key is : " + cryptKeyUserNumber);
		NXCrypto crypto = new NXCrypto();
		return new String(crypto.decrypt(encryptedResponse, decryptType, cryptKeyUserNumber));
	}
	
	/**
	 * Zeroes, in place, whatever array getMessageBody() returns. It is called only after an
	 * exchange has finished, because the Volley wrapper reads the body through the same getter
	 * when it sends.
	 */
	private void clearMessageBody(NXToyRequest request) {
		if (request == null) {
			return;
		}
		
		byte[] saftyArr = request.getMessageBody();
		if (saftyArr != null) {
			Arrays.fill(saftyArr, (byte)0x00);
		}
	}
	
	/**
	 * Sends a Volley request of its own (one that is no game server request) on the same queue.
	 */
	public void postRequest(Request<?> request) {
		// This call bypasses logging, decryption and result conversion. The request's own
		// listeners receive Volley's raw outcome.
		requestQueue.add(request);
	}

	/**
	 * Asynchronous form of postSyncRequest. The listener gets exactly one NXToyResult on Volley's
	 * delivery thread, and this method returns as soon as the request is queued.
	 */
	public void postRequest(final NXToyRequest request, final NXToyRequestListener completionCallback) 
	{		
		ToyLog.d("Counting HTTPRequest usage.", "RequestURLPath", request.getHttpURL());
		
		ToyLog.dd("### HTTPRequest : \n" + request.getMethod() + " " + request.getHttpURL() + "\nheader:" + NXJsonUtil.toPrettyPrintingJsonString(request.getMessageHeader()) + "\nbody:" + NXJsonUtil.toPrettyPrintingJsonString(new String(request.getMessageBody())));
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError volleyError) 
			{
				// Transport and HTTP-status failures are all mapped by the same converter as the
				// synchronous path.
				NXToyResult errorResult = convertVolleyErrorToToyResult(volleyError, request);
				
				clearMessageBody(request);
				
				if (completionCallback != null) {
					completionCallback.onComplete(errorResult);
				}
			}
		};
		
		// Runs on Volley's delivery thread after a response with a success status.
		Response.Listener<byte[]> successListener = new Response.Listener<byte[]>() {
			@Override
			public void onResponse(byte[] response) 
			{
				NXToyResult result = null;
				if (request instanceof NXToyBoltRequest) {
					String resultString = "";
					
					try {
						NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;
						
						// This uses the same key fallback as the synchronous path: below 1 means
						// the session's getNpsn() value.
						long cryptoKeyNpsn = boltRequest.getCryptoKey();
						if (cryptoKeyNpsn < 1) {
							cryptoKeyNpsn = NXToySessionManager.getInstance().getSession().getNpsn();
						}
						
						resultString = decryptResponse(response, boltRequest.getDecryptType(), cryptoKeyNpsn);
						ToyLog.dd("### HTTPResponse : " + resultString);
					} catch (Exception e) {
						e.printStackTrace();
						ToyLog.d("### HTTPResponse. Decrypt fail, and catch exception. message is " + e.getMessage());
						// Here a decrypt failure reports PARSE_ERR5, while the synchronous path
						// reports PARSE_ERR1 for the same case.
						NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR5.getCode(), " fail to decrypt.", NXToyRequestPostman.class.getSimpleName() + " decrypt fail, and catch exception. message is : " + e.getMessage(), request.getResultClass());
						NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
						
						clearMessageBody(request);
						
						if(completionCallback != null) {
							completionCallback.onComplete(errorResult);
						}
						
						return;
					}
					
					
					result = convertSuccessResponseToToyResult(resultString, request.getResultClass());
					
					// This is the asynchronous counterpart of the synchronous token refresh. The
					// original callback is wrapped for the resend, so it fires exactly
					// once, from whichever path finally completes.
					if (result.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode() && tokenRefreshRequests.add(request)) {
						ToyLog.d("Refresh token due to token expired.");
						
						NXToyCreateNPTokenRequest createTokenRequest = new NXToyCreateNPTokenRequest();
						// The token request goes through this same method, so its result arrives
						// in a later listener call, after this onResponse has returned.
						postRequest(createTokenRequest, new NXToyRequestListener() {
							
							@Override
							public void onComplete(NXToyResult resultDict) 
							{
								if (resultDict.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
									NXToyCreateTokenResult tokenResult = (NXToyCreateTokenResult) resultDict;

									String newToken = tokenResult.result.npToken;
									ToyLog.d("Refresh token success.");

									NXToySessionManager sessionManager = NXToySessionManager.getInstance();
									sessionManager.getSession().setNPToken(newToken);
									sessionManager.saveSession();

									NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;
									boltRequest.setRequestHeader(sessionManager.getSession());

									// The wrapper removes the mark only after the resend
									// completes. An expired-token answer to the resend therefore
									// finds the request still marked and is delivered as is. The
									// resend's own success or error listener clears the body.
									postRequest(request, new NXToyRequestListener() {
										@Override
										public void onComplete(NXToyResult resendResult) {
											tokenRefreshRequests.remove(request);
											if (completionCallback != null) {
												completionCallback.onComplete(resendResult);
											}
										}
									});
								} else {
									// No resend follows, so the mark is dropped and the body
									// cleared here before the caller gets INVALID_NETWORK.
									tokenRefreshRequests.remove(request);
									ToyLog.e("Fail to refresh token.");
									NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode(), "Token refresh fail.", "Token refresh fail.", request.getResultClass());
									NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);

									clearMessageBody(request);

									if (completionCallback != null) {
										completionCallback.onComplete(errorResult);
									}
								}
							}
						});
						// The method returns without clearing the body or calling the listener,
						// because the resend still needs the body and the wrapper listener above
						// delivers the final result.
						return;
					}
				} else {
					// Every non-Bolt request type is read as plain text here, unlike the
					// synchronous path, which handles only push, store and community types.
					String resultString = new String(response);
					ToyLog.dd("### HTTPResponse : " + resultString);
					result = convertSuccessResponseToToyResult(resultString, request.getResultClass());
				}
				
				clearMessageBody(request);
				
				if(completionCallback != null) {
					completionCallback.onComplete(result);
				}
			}
		};
				
		NXToyByteArrayRequest nxToyRequest = new NXToyByteArrayRequest(request.getMethod().getValue(), request.getHttpURL(), successListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() {
				return request.getMessageHeader();
			}
			
			@Override
			public byte[] getBody() {
				return request.getMessageBody();
			}
		};
		
		nxToyRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Caching is already off through NoCache on the queue; this flag also keeps the request
		// itself from asking for a cache entry.
		nxToyRequest.setShouldCache(false);
		requestQueue.add(nxToyRequest);
	}
}
