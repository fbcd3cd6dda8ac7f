/*
 * Runs three KakaoStory operations: checking whether the player is a story member, posting a
 * template story and posting a photo story. Each one is a blocking private method that checks
 * authorization and the Kakao identity provider and may first reconnect in cache mode. It then
 * issues a Kakao request whose callback fills a per-call MutexLock, on which the calling thread
 * waits. The public overloads run those methods through AsyncTaskManager and hand the result to a
 * callback. The broker handlers, registered only when initialize runs, call them directly and wrap
 * the content in a parameter map.
 */
package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;

import com.kakao.game.GameAPI;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.teltarix.broker.InterfaceBrokerHandler;
import com.teltarix.core.CoreManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.core.UiThreadManager;
import com.teltarix.kakao.KakaoUtil;
import com.teltarix.log.FirebaseEvent;
import com.teltarix.manager.AsyncTaskManager;
import com.teltarix.util.MutexLock;
import com.teltarix.util.Stopwatch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A class that provides KakaoStory related API.
 */
public class KGKakaoStory {
    /**
     * Category name passed to every FirebaseEvent.sendEvent call here; TAG carries the same text
     * but is used only for Logger.
     */
    private static final String CLASS_NAME_KEY = "KGKakaoStory";
    private static final String TAG = "KGKakaoStory";

    static void initialize() {
        initInterfaceBroker();
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private KGKakaoStory() {
    }

    /**
     * Determine if the logged-in user is a Kakao Story member
     *
     * @param callback KGResult callback. Content is true or false.
     */
    public static void isKakaoStoryUser(KGResultCallback<Boolean> callback) {

        // The blocking work runs in doInBackground, off the calling thread, so the MutexLock wait
        // inside isKakaoStoryUser() never ties up the caller; the result reaches the callback in
        // onPostExecute.
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Boolean>>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KGResult<Boolean> doInBackground(Object... objects) {
                return isKakaoStoryUser();
            }

            @Override
            protected void onPostExecute(KGResult<Boolean> returnResult) {
                // With a null callback the request still runs and is logged by the private
                // method's finally block, but no Firebase event is sent.
                if (callback != null) {
                    callback.onResult(returnResult);
                    FirebaseEvent.sendEvent(CLASS_NAME_KEY, "isKakaoStoryUser", returnResult);
                }
            }
        });
    }

    /**
     * Send a message to Kakao Story with the given template id.
     *
     * @param templateId target template id
     * @param content    message content
     * @param callback   KGResult callback. Content is true or false.
     */
    public static void postStory(final String templateId, final String content, KGResultCallback<Boolean> callback) {

        // Same pattern as isKakaoStoryUser: the blocking postStory(templateId, content) runs in
        // the background and its result goes to the callback.
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Boolean>>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KGResult<Boolean> doInBackground(Object... objects) {
                return postStory(templateId, content);
            }

            @Override
            protected void onPostExecute(KGResult<Boolean> returnResult) {
                if (callback != null) {
                    callback.onResult(returnResult);
                    FirebaseEvent.sendEvent(CLASS_NAME_KEY, "postStory", returnResult);
                }
            }
        });
    }

    /**
     * Post a photo story to KakaoStory.
     *
     * @param filePath file path
     * @param content  message content
     * @param callback KGResult callback.
     */
    public static void postCustomStory(final String filePath, final String content, KGResultCallback<Void> callback) {

        // Same pattern again; on success the callback receives a result with no content, because
        // the story info is discarded below.
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected KGResult<Void> doInBackground(Object... objects) {
                return postCustomStory(filePath, content);
            }

            @Override
            protected void onPostExecute(KGResult<Void> returnResult) {
                if (callback != null) {
                    callback.onResult(returnResult);
                    FirebaseEvent.sendEvent(CLASS_NAME_KEY, "postCustomStory", returnResult);
                }
            }
        });
    }


    /**
     * Blocking form; it must run on a worker thread, since it posts the request to the UI thread
     * and then waits for the answer.
     */
    private static KGResult<Boolean> isKakaoStoryUser() {
        Stopwatch stopwatch = Stopwatch.start("KGKakaoStroy.isKakaoStoryUser");

        KGResult<Boolean> returnResult = null;
        try {
            // Unauthorized callers get 3002 before any network call; the finally block still runs
            // on this early return, so the result is converted and logged like any other.
            if (!CoreManager.getInstance().isAuthorized()) {
                returnResult = KGResult.getResult(3002);
                return returnResult;
            }
            // Only Kakao-IDP players go on; for others the 5001 message carries the actual IDP
            // code so the caller can see which provider was active.
            if (KGLocalPlayer.getCurrentPlayer().getIdpProfile().getIdpCode() != KGIdpProfile.KGIdpCode.Kakao) {
                returnResult = KGResult.getResult(5001, "IDP is not Kakao: " + KGLocalPlayer.getCurrentPlayer().getIdpProfile().getIdpCode());
                return returnResult;
            }
            // In cache mode a reconnect is attempted first; its outcome is not checked, so the
            // request below is issued either way.
            if (CoreManager.getInstance().isKakaoCacheMode()) {
                CoreManager.getInstance().tryKakaoReConnect();
            }
            // A new lock per call, so concurrent calls never read each other's results.
            final MutexLock requestLock = MutexLock.createLock();
            // Unlike the two post methods, which call GameAPI from the worker thread, this request
            // is issued on the UI thread.
            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every callback stores a result and unlocks exactly once; the waiting thread
                    // depends on one of them firing.
                    GameAPI.requestIsStoryUser(new StoryResponseCallback<Boolean>() {
                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            // A closed session keeps the Kakao error code and message, whereas
                            // postCustomStory maps the same case to 3002.
                            KGResult<Boolean> tempReturnResult = KGResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            requestLock.setContent(tempReturnResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onNotSignedUp() {
                            // Reuses 3002, the same code as the not-authorized check, so callers
                            // cannot tell the two apart by code.
                            KGResult<Boolean> tempReturnResult = KGResult.getResult(3002, "onNotSignedUp");
                            requestLock.setContent(tempReturnResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            KGResult<Boolean> tempReturnResult = KGResult.getSuccessResult(result);
                            requestLock.setContent(tempReturnResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onNotKakaoStoryUser() {
                            // Not being a story member is reported as success with content false,
                            // not as an error; postCustomStory treats the same callback as error
                            // 4002.
                            KGResult<Boolean> tempReturnResult = KGResult.getSuccessResult(false);
                            requestLock.setContent(tempReturnResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            KGResult<Boolean> tempReturnResult = KGResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            requestLock.setContent(tempReturnResult);
                            requestLock.unlock();
                        }
                    });
                }
            });
            // Blocks this worker thread until one of the five callbacks above unlocks. Each
            // callback stores its result before unlocking, so the content read next is already
            // set. A callback path that returned without unlocking would leave this thread
            // waiting. These synchronous methods must not be called on the UI thread, because the
            // request is queued there and could never run while that thread waits.
            requestLock.lock();
            // The unchecked cast holds because every callback above stores a KGResult built from a
            // Boolean or an error.
            KGResult<Boolean> result = (KGResult<Boolean>) requestLock.getContent();
            if (!result.isSuccess()) {
                // Failures are rewrapped via KGResult.getResult(result), which builds the
                // Boolean-typed return value from the stored result.
                returnResult = KGResult.getResult(result);
                return returnResult;
            }
            // The content is unboxed and reboxed; a success holding null would throw
            // NullPointerException here, which the catch turns into 4001.
            returnResult = KGResult.getSuccessResult((boolean) result.getContent());
        } catch (Exception e) {
            // Any exception, including a failed cast, becomes 4001 with the exception text as
            // message.
            Logger.e(TAG, e.toString(), e);
            returnResult = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();
            // The return value of convertResultCode is ignored, so any translation of Kakao codes
            // must happen on returnResult itself before it is logged and returned.
            KakaoUtil.convertResultCode(returnResult);
            // Logs the stopwatch name, final result and elapsed milliseconds, so every path, early
            // returns included, leaves one client API record.
            KGResultUtil.writeClientApiCall(stopwatch.getName(), returnResult, stopwatch.getDurationMs());
        }

        return returnResult;
    }

    /**
     * Blocking; called from the worker thread by the async overload and from the broker handler.
     */
    private static KGResult<Boolean> postStory(String templateId, String content) {
        Stopwatch stopwatch = Stopwatch.start("KGKakaoStroy.postStory");

        KGResult<Boolean> returnResult = null;
        try {
            if (!CoreManager.getInstance().isAuthorized()) {
                returnResult = KGResult.getResult(3002);
                return returnResult;
            }
            if (KGLocalPlayer.getCurrentPlayer().getIdpProfile().getIdpCode() != KGIdpProfile.KGIdpCode.Kakao) {
                returnResult = KGResult.getResult(5001, "IDP is not Kakao: " + KGLocalPlayer.getCurrentPlayer().getIdpProfile().getIdpCode());
                return returnResult;
            }
            if (CoreManager.getInstance().isKakaoCacheMode()) {
                CoreManager.getInstance().tryKakaoReConnect();
            }
            final MutexLock requestLock = MutexLock.createLock();
            // Called on the current thread with only failure and success callbacks; the template
            // id and content go to GameAPI after the callback argument.
            GameAPI.getInstance().postStory(new ResponseCallback<Boolean>() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    KGResult<Boolean> tempReturnResult = KGResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    requestLock.setContent(tempReturnResult);
                    requestLock.unlock();
                }

                @Override
                public void onSuccess(Boolean result) {
                    KGResult<Boolean> tempReturnResult = KGResult.getSuccessResult(result);
                    requestLock.setContent(tempReturnResult);
                    requestLock.unlock();
                }
            }, templateId, content);
            requestLock.lock();
            KGResult<Boolean> result = (KGResult<Boolean>) requestLock.getContent();
            if (!result.isSuccess()) {
                returnResult = KGResult.getResult(result);
                return returnResult;
            }
            // The Boolean content is passed through without unboxing, so a null content stays null
            // here.
            returnResult = KGResult.getSuccessResult(result.getContent());
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            returnResult = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();
            KakaoUtil.convertResultCode(returnResult);
            KGResultUtil.writeClientApiCall(stopwatch.getName(), returnResult, stopwatch.getDurationMs());
        }

        return returnResult;
    }

    /**
     * Blocking; the broker handler supplies filePath from its "image" parameter.
     */
    private static KGResult<Void> postCustomStory(String filePath, String content) {
        Stopwatch stopwatch = Stopwatch.start("KGKakaoStroy.postCustomStory");

        KGResult<Void> returnResult = null;
        try {
            if (!CoreManager.getInstance().isAuthorized()) {
                returnResult = KGResult.getResult(3002);
                return returnResult;
            }
            if (KGLocalPlayer.getCurrentPlayer().getIdpProfile().getIdpCode() != KGIdpProfile.KGIdpCode.Kakao) {
                returnResult = KGResult.getResult(5001, "IDP is not Kakao: " + KGLocalPlayer.getCurrentPlayer().getIdpProfile().getIdpCode());
                return returnResult;
            }
            if (CoreManager.getInstance().isKakaoCacheMode()) {
                CoreManager.getInstance().tryKakaoReConnect();
            }
            final MutexLock requestLock = MutexLock.createLock();
            // Issued from the current thread, not posted to the UI thread like the membership
            // check.
            GameAPI.requestPostPhotoStory(new StoryResponseCallback<MyStoryInfo>() {
                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    // Every session-closed error is collapsed to 3002; the original ErrorResult
                    // survives only in the message text.
                    KGResult<Void> tempReturnResult = KGResult.getResult(3002, "onSessionClosed: " + errorResult);
                    requestLock.setContent(tempReturnResult);
                    requestLock.unlock();
                }

                @Override
                public void onNotSignedUp() {
                    KGResult<Void> tempReturnResult = KGResult.getResult(3002, "onNotSignedUp");
                    requestLock.setContent(tempReturnResult);
                    requestLock.unlock();
                }

                @Override
                public void onSuccess(MyStoryInfo result) {
                    // The lock holds a MyStoryInfo result on success and Void results otherwise;
                    // only isSuccess is read below, so the mismatch is harmless under erasure.
                    KGResult<MyStoryInfo> tempReturnResult = KGResult.getSuccessResult(result);
                    requestLock.setContent(tempReturnResult);
                    requestLock.unlock();
                }

                @Override
                public void onNotKakaoStoryUser() {
                    // Here a non-member is an error, 4002, rather than a false success.
                    KGResult<Void> tempReturnResult = KGResult.getResult(4002, "onNotKakaoStoryUser");
                    requestLock.setContent(tempReturnResult);
                    requestLock.unlock();
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    KGResult<Void> tempReturnResult = KGResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    requestLock.setContent(tempReturnResult);
                    requestLock.unlock();
                }
            }, filePath, content);
            requestLock.lock();
            KGResult<MyStoryInfo> result = (KGResult<MyStoryInfo>) requestLock.getContent();
            if (!result.isSuccess()) {
                returnResult = KGResult.getResult(result);
                return returnResult;
            }

            // The MyStoryInfo returned by Kakao is dropped; callers only learn whether the post
            // succeeded.
            returnResult = KGResult.getSuccessResult();
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            returnResult = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();
            KakaoUtil.convertResultCode(returnResult);
            KGResultUtil.writeClientApiCall(stopwatch.getName(), returnResult, stopwatch.getDurationMs());
        }

        return returnResult;
    }

    /**
     * Each handler calls the blocking private method on the broker's thread and sends the Firebase
     * event every time, unlike the async path, which needs a callback.
     */
    private static void initInterfaceBroker() {
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoStory.isKakaoStoryUser", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                KGResult<Boolean> returnResult = isKakaoStoryUser();
                FirebaseEvent.sendEvent(CLASS_NAME_KEY, "isKakaoStoryUser", returnResult);
                // A failure is rewrapped so its code and message come back untyped, without a
                // parameter map.
                if (!returnResult.isSuccess()) {
                    return KGResult.getResult(returnResult);
                }

                Boolean storyUser = returnResult.getContent();
                // A single-entry map keyed "isKakaoStoryUser"; LinkedHashMap keeps insertion order
                // for serialization.
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("isKakaoStoryUser", storyUser);

                return KGResult.getSuccessResult(params);
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoStory.postStory", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // These casts sit outside postStory's try block, so a non-String parameter throws
                // ClassCastException to the broker instead of becoming 4001.
                final String templateId = (String) request.getParameter("templateId");
                final String content = (String) request.getParameter("content");
                KGResult<Boolean> returnResult = postStory(templateId, content);
                FirebaseEvent.sendEvent(CLASS_NAME_KEY, "postStory", returnResult);
                if (!returnResult.isSuccess()) {
                    return KGResult.getResult(returnResult);
                }
                Boolean result = returnResult.getContent();
                Map<String, Object> params = new LinkedHashMap<>();
                // The post outcome is returned under the key "result".
                params.put("result", result);
                return KGResult.getSuccessResult(params);
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoStory.postCustomStory", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // The request's "image" parameter is passed on as the photo's file path; a missing
                // parameter is forwarded as whatever getParameter returns.
                final String image = (String) request.getParameter("image");
                final String content = (String) request.getParameter("content");
                KGResult<Void> returnResult = KGKakaoStory.postCustomStory(image, content);
                FirebaseEvent.sendEvent(CLASS_NAME_KEY, "postCustomStory", returnResult);
                if (!returnResult.isSuccess()) {
                    return KGResult.getResult(returnResult);
                }

                // Success carries no content, matching the private method, which discards the
                // story info.
                return KGResult.getSuccessResult();
            }
        });
    }
}
