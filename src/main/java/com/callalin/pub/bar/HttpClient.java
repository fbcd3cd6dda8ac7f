/*
 * Sends JSON HTTP requests through one shared Volley queue, runs each blocking call on a single
 * background HandlerThread, and hands an ApiResponse built from the result to a callback. request
 * and execute both post work to that thread. executeRequest queues a JsonObjectRequest and
 * awaitResponse waits on its future, turning timeouts, lost connections, 4xx and 5xx replies into
 * an "error" object inside the returned JSON instead of throwing. The handler and queue are made
 * on first use and kept in static fields. Because every request shares one thread, requests run
 * one at a time in the order they were posted.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  HttpClient
 *
 *  For volley library. http request to server.
 *
 */
class HttpClient {
	static enum HttpMethod {
		GET,
		POST,
		PUT,
		DELETE
	}

	static interface ResponseCallback {
		public void onResponse(ApiResponse res);
	}

	private static Handler handler;
	private static RequestQueue requestQueue;

	/**
	 * Every constant has a case; the trailing return only satisfies the compiler.
	 */
	private static int toVolleyMethod(HttpMethod method) {
		switch (method) {
			case GET: return Method.GET;
			case POST: return Method.POST;
			case PUT: return Method.PUT;
			case DELETE: return Method.DELETE;
		}

		return Method.GET;
	}

	/**
	 * The callback runs on the network thread, not on the caller's thread.
	 */
	static void request(final Context context, final HttpMethod method, final String url, final JSONObject body, final ResponseCallback callback) {
		getHandler(context).post(new Runnable() {

			@Override
			public void run() {
				ApiResponse apiResponse = new ApiResponse(context, executeRequest(context, method, url, body));
				callback.onResponse(apiResponse);
			}
		});
	}

	/**
	 * The body is built on the network thread, and the callback is optional.
	 */
	static void execute(final Context context, final ApiRequest request) {
		getHandler(context).post(new Runnable() {

			@Override
			public void run() {
				JSONObject res = executeRequest(context, request.getMethod(), request.getUrl(), request.createBody(context));

				if (request.getCallback() != null) {
					request.getCallback().onResponse(new ApiResponse(context, res));
				}
			}
		});
	}

	/**
	 * Errors never escape from here. The caller always gets a JSON object, and on failure it
	 * carries an "error" object.
	 */
	private static JSONObject awaitResponse(Context context, RequestFuture<JSONObject> future) {
		JSONObject response;
		try {
			response = future.get(10, TimeUnit.SECONDS);
		} catch(InterruptedException | ExecutionException | TimeoutException e) {
			response = new JSONObject();
			String message;
			int errCode;

			if (e instanceof TimeoutException) {
				errCode = 80001;
				message = NXPatcher.Error.MessageTimeout;
				setError(response, errCode, message);
				return response;
			}

			// The future wraps the Volley failure as the cause of an ExecutionException.
			if (e.getCause() instanceof VolleyError) {
				// no internet connection
				if (e.getCause() instanceof NoConnectionError) {
					errCode = 80002;
					message = NXPatcher.Error.MessageNoConnection;
					setError(response, errCode, message);
					return response;
				}

				// set 400, 401, 403 error to response
				NetworkResponse networkResponse = ((VolleyError)e.getCause()).networkResponse;
				if (networkResponse != null) {
					try {
						// For 400, 401 or 403 the status is stored first. If the body is not JSON
						// or has no "error" key, the code falls through to the generic error
						// below, so "status" stays set beside it.
						if (networkResponse.statusCode == 400 || networkResponse.statusCode == 403 || networkResponse.statusCode == 401) {
							response.put("status", networkResponse.statusCode);
							String body = new String(networkResponse.data, "UTF-8");
							JSONObject json = new JSONObject(body);

							if (json.has("error")) {
								response.put("error", json.getJSONObject("error"));
								return response;
							}
						}
						else if (networkResponse.statusCode >= 500 && networkResponse.statusCode < 600) {
							// For example, a 503 gives code 80004 with the server-failed message
							// followed by "503".
							message = NXPatcher.Error.MessageServerFailed + Integer.toString(networkResponse.statusCode);
							setError(response, 80004, message);
							return response;
						}
					} catch (JSONException | UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}
			}

			// Interrupts, other Volley errors and unmatched statuses end here: the error holds the
			// exception's message and, since the code is 0, no "code" key.
			setErrorFromException(response, e);
		}

		return response;
	}

	private static void setError(JSONObject response, int code, String message) {
		try {
			JSONObject error = new JSONObject();

			// A code of zero or less leaves out the "code" key altogether.
			if (code > 0) {
				error.put("code", code);
			}

			error.put("message", message);
			response.put("error", error);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void setErrorFromException(JSONObject response, Exception e) {
		int errCode = 0;
		String message = e.getLocalizedMessage();
		setError(response, errCode, message);
	}

	private static Handler getHandler(final Context context) {
		if (handler == null) {
			final HandlerThread handlerThread = new HandlerThread("com.callalin.pub.bar.network");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
			// The provider install is posted before any request, so it runs first on the same
			// thread. It uses the context of whichever call first made the handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					installProvider(context);
				}
			});
		}

		return handler;
	}

	private static JSONObject executeRequest(Context context, HttpMethod method, String url, JSONObject body) {
		PatchLog.debug("Request : " + url + (body != null ? body.toString() : ""));
		RequestFuture<JSONObject> future = RequestFuture.newFuture();

		JsonObjectRequest request = new JsonObjectRequest(toVolleyMethod(method), url, body, future, future);

		// Volley's DefaultRetryPolicy grows each timeout by the multiplier: 3 s, then 3 + 4.5 =
		// 7.5 s. Two attempts already reach 10.5 s, so the 10-second wait in awaitResponse can end
		// before the retries do.
		int socketTimeout = 3 * 1000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.5f);
		request.setRetryPolicy(policy);

		getRequestQueue(context).add(request);

		JSONObject response = awaitResponse(context, future);
		PatchLog.debug("Response : " + response.toString());

		return response;
	}

	private static RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}

		return requestQueue;
	}

	private static void installProvider(Context context) {
		try {
			// A failed install is only printed, and requests go ahead anyway.
			ProviderInstaller.installIfNeeded(context);
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
	}
}
