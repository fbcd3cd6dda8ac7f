/*
 * Sends profile feed, badge, image-upload and friend-add requests to the Kakao API and reports
 * each outcome as a KGResult. Each public operation has a blocking form and an async form. The
 * blocking form builds a private request object, sends it through SingleNetworkTask, checks the
 * HTTP status (and, for feeds and badges, a status_code field in the body), then records the
 * call's timing through Stopwatch and KGResultUtil. The async form runs the blocking one on an
 * AsyncTask and hands its result to an optional callback. initialize registers broker handlers
 * under string keys, so callers can also reach the same blocking operations through
 * InterfaceBrokerHandler using named parameters.
 */
package com.teltarix.kakao;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kakao.auth.SingleNetworkTask;
import com.kakao.auth.network.AuthorizedApiRequest;
import com.kakao.network.ApiRequest;
import com.kakao.network.multipart.FilePart;
import com.kakao.network.multipart.Part;
import com.kakao.network.response.ApiResponseStatusError;
import com.kakao.network.response.JSONObjectResponse;
import com.kakao.network.response.ResponseBody;
import com.kakao.network.response.ResponseData;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.Logger;
import com.teltarix.broker.InterfaceBrokerHandler;
import com.teltarix.core.CoreManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.manager.AsyncTaskManager;
import com.teltarix.util.Stopwatch;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JSONValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KakaoTalkAPI {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "KakaoTalkAPI {";

    /**
     * Values meant for the imageType argument of uploadKageImage; the chosen value is sent as the
     * image_type query value of the upload URL.
     */
    public static final String IMAGE_TYPE_MAGAZINE1 = "MAGAZINE1";
    public static final String IMAGE_TYPE_MAGAZINE2 = "MAGAZINE2";
    public static final String IMAGE_TYPE_MAGAZINE3 = "MAGAZINE3";
    public static final String IMAGE_TYPE_MAGAZINE4 = "MAGAZINE4";

    /**
     * The context argument is not used; the only effect is registering the broker handlers below.
     */
    static void initialize(Context context) {
        initInterfaceBroker();
    }

    /**
     * Async form: doInBackground calls the blocking postFeed overload below, and onPostExecute
     * delivers its KGResult, which carries the feed id on success. With a null callback the
     * request is still sent but the result is dropped.
     */
    public static void postFeed(final String feedId, final String title, final String description,
                                final String imageUrl, final Map<String, String> execParams, final String webUrl,
                                final Map<String, String> extras, final KGResultCallback<String> callback) {
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<String>>() {
            @Override
            protected KGResult<String> doInBackground(Object... params) {
                return postFeed(feedId, title, description, imageUrl, execParams, webUrl, extras);
            }

            @Override
            protected void onPostExecute(KGResult<String> kgResult) {
                if (callback != null) {
                    callback.onResult(kgResult);
                }
            }

            // Empty override; nothing is done before the background work starts.
            @Override
            protected void onPreExecute() {
            }
        });
    }

    /**
     * Blocking form that does the actual work. It returns either a success holding the feed_id
     * from the response body or a failure whose code comes from the HTTP status, the body's
     * status_code, or 4001 when an exception is thrown. It sends a network request, so it blocks
     * until the response arrives.
     */
    public static KGResult<String> postFeed(final String feedId, final String title, final String description,
                                            final String imageUrl, final Map<String, String> execParams, final String webUrl,
                                            final Map<String, String> extras) {
        Logger.i(TAG, "postFeed: " + feedId + " : " + title + " : " + description + " : " + imageUrl + " : " + execParams + " : " + webUrl + " : " + extras);

        // The stopwatch name doubles as the API name recorded by writeClientApiCall in the finally
        // block.
        Stopwatch stopwatch = Stopwatch.start("KakaoTalkAPI.postFeed");

        KGResult<String> result = null;
        try {
            // In Kakao cache mode, CoreManager is asked to reconnect before the request is built
            // and sent.
            if (CoreManager.getInstance().isKakaoCacheMode()) {
                CoreManager.getInstance().tryKakaoReConnect();
            }

            KGResult<String> feedResult = requestFeed(new KakaoTalkFeedRequest(feedId, title, description, imageUrl, execParams, webUrl, extras));
            if (!feedResult.isSuccess()) {
                // The failed result is re-wrapped, so its code and message pass through to the
                // caller unchanged.
                result = KGResult.getResult(feedResult);
            } else {
                result = KGResult.getSuccessResult(feedResult.getContent());
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            result = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();

            KGResultUtil.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }

        return result;
    }

    /**
     * Async form of postBadge; it follows the same pattern as the async postFeed but delivers a
     * KGResult<Void>.
     */
    public static void postBadge(final String badgeId, final String title, final String subTitle, final Map<String, String> badgeImages,
                                 final Map<String, String> execParams, final String webUrl, final Map<String, String> extras, final KGResultCallback<Void> callback) {
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
            @Override
            protected KGResult<Void> doInBackground(Object... params) {
                return postBadge(badgeId, title, subTitle, badgeImages, execParams, webUrl, extras);
            }

            @Override
            protected void onPostExecute(KGResult<Void> kgResult) {
                if (callback != null) {
                    callback.onResult(kgResult);
                }
            }

            @Override
            protected void onPreExecute() {
            }
        });
    }

    /**
     * Creates a new badge. The flow matches postFeed, but success carries no content because
     * requestBadge ignores everything in the body except status_code.
     */
    public static KGResult<Void> postBadge(final String badgeId, final String title, final String subTitle, final Map<String, String> badgeImages,
                                           final Map<String, String> execParams, final String webUrl, final Map<String, String> extras) {
        Logger.i(TAG, "postBadge: " + title + " : " + subTitle + " : " + badgeImages + " : " + execParams + " : " + webUrl + " : " + extras);

        Stopwatch stopwatch = Stopwatch.start("KakaoTalkAPI.postBadge");

        KGResult<Void> result = null;
        try {
            if (CoreManager.getInstance().isKakaoCacheMode()) {
                CoreManager.getInstance().tryKakaoReConnect();
            }

            // KakaoTalkBadgeRequest targets the post-badge path. updateBadge goes through the same
            // requestBadge with a subclass that changes only the path.
            KGResult<Void> badgeResult = requestBadge(new KakaoTalkBadgeRequest(badgeId, title, subTitle, badgeImages, execParams, webUrl, extras));
            if (!badgeResult.isSuccess()) {
                result = KGResult.getResult(badgeResult);
            } else {
                result = KGResult.getSuccessResult();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            result = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();

            KGResultUtil.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }

        return result;
    }

    /**
     * Async form of updateBadge; it runs the blocking overload and passes its result to the
     * optional callback.
     */
    public static void updateBadge(final String badgeId, final String title, final String subTitle, final Map<String, String> badgeImages,
                                   final Map<String, String> execParams, final String webUrl, final Map<String, String> extras, final KGResultCallback<Void> callback) {
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
            @Override
            protected KGResult<Void> doInBackground(Object... params) {
                return updateBadge(badgeId, title, subTitle, badgeImages, execParams, webUrl, extras);
            }

            @Override
            protected void onPostExecute(KGResult<Void> kgResult) {
                if (callback != null) {
                    callback.onResult(kgResult);
                }
            }

            @Override
            protected void onPreExecute() {
            }
        });
    }

    /**
     * Updates an existing badge. It takes the same arguments and error handling as postBadge; the
     * only difference is the request's endpoint path.
     */
    public static KGResult<Void> updateBadge(final String badgeId, final String title, final String subTitle, final Map<String, String> badgeImages,
                                             final Map<String, String> execParams, final String webUrl, final Map<String, String> extras) {
        Logger.i(TAG, "updateBadge " + title + " : " + subTitle + " : " + badgeImages + " : " + execParams + " : " + webUrl + " : " + extras);

        Stopwatch stopwatch = Stopwatch.start("KakaoTalkAPI.updateBadge");

        KGResult<Void> result = null;
        try {
            if (CoreManager.getInstance().isKakaoCacheMode()) {
                CoreManager.getInstance().tryKakaoReConnect();
            }

            KGResult<Void> badgeResult = requestBadge(new KakaoTalkBadgeUpdateRequest(badgeId, title, subTitle, badgeImages, execParams, webUrl, extras));
            if (!badgeResult.isSuccess()) {
                result = KGResult.getResult(badgeResult);
            } else {
                result = KGResult.getSuccessResult();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            result = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();

            KGResultUtil.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }

        return result;
    }

    /**
     * Async form of uploadKageImage; on success the callback receives the uploaded image URL.
     */
    public static void uploadKageImage(final String imageType, final File imageFile, final KGResultCallback<String> callback) {
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<String>>() {
            @Override
            protected KGResult<String> doInBackground(Object... params) {
                return uploadKageImage(imageType, imageFile);
            }

            @Override
            protected void onPostExecute(KGResult<String> kgResult) {
                if (callback != null) {
                    callback.onResult(kgResult);
                }
            }

            @Override
            protected void onPreExecute() {
            }
        });
    }

    /**
     * Uploads a local image file as multipart form data and returns the first URL listed under
     * "images" in the JSON response. Parameter checks return code 4000 before any reconnect or
     * network activity.
     */
    public static KGResult<String> uploadKageImage(final String imageType, final File imageFile) {
        Logger.i(TAG, "uploadKageImage " + imageType + " : " + imageFile);

        Stopwatch stopwatch = Stopwatch.start("KakaoTalkAPI.uploadKageImage");
        KGResult<String> result = null;
        try {
            if (TextUtils.isEmpty(imageType)) {
                result = KGResult.getResult(KGResult.getResult(4000, "imageType is null"));
            } else if (imageFile == null || !imageFile.exists()) {
                result = KGResult.getResult(KGResult.getResult(4000, "imageFile is not exist: " + imageFile));
            } else {
                if (CoreManager.getInstance().isKakaoCacheMode()) {
                    CoreManager.getInstance().tryKakaoReConnect();
                }

                KageImageUploadRequest request = new KageImageUploadRequest(imageType, imageFile);
                SingleNetworkTask singleTask = new SingleNetworkTask();
                ResponseData responseData = singleTask.requestApi(request);
                Logger.i(TAG, "KageImageUploadRequest: " + responseData.getStringData());
                // Unlike feed and badge calls, there is no status_code check here. Success depends
                // only on HTTP 200 plus the images object in the body.
                if (responseData.getHttpStatusCode() != 200) {
                    result = KGResult.getResult(responseData.getHttpStatusCode(), "kakao http response error: " + responseData.getStringData());
                } else {
                    // If the body parses to something other than a JSON object, the cast or the
                    // containsKey call throws. The catch below turns that into 4001.
                    JSONObject jsonObject = (JSONObject) JSONValue.parse(responseData.getStringData());
                    if (jsonObject.containsKey("images")) {
                        Map<String, String> images = (Map<String, String>) jsonObject.get("images");
                        Logger.i(TAG, "images: " + images);

                        // Example: a body of {"images":{"a":"u1"}} yields the success content
                        // "u1". With several entries, the first value in the map's iteration order
                        // is returned.
                        List<String> urls = new ArrayList<String>(images.values());
                        if (urls.isEmpty()) {
                            // An empty images object is treated the same as a missing one: code
                            // 2003 with the raw body as the message.
                            result = KGResult.getResult(2003, responseData.getStringData());
                        } else {
                            result = KGResult.getSuccessResult(urls.get(0));
                        }
                    } else {
                        result = KGResult.getResult(2003, responseData.getStringData());
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            result = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();

            KGResultUtil.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }

        return result;
    }

    /**
     * Adds the given plus-friend ids in one request. Unlike the other operations, there is no
     * async form, no cache-mode reconnect, and the body is not read: any HTTP 200 counts as
     * success.
     */
    public static KGResult<Void> requestAddPlusFriends(final List<String> plusFriendIds) {
        Stopwatch stopwatch = Stopwatch.start("KakaoTalkAPI.requestAddPlusFriends");
        KGResult<Void> result = null;
        try {
            AddPlusFriendsRequest request = new AddPlusFriendsRequest(plusFriendIds);
            SingleNetworkTask singleTask = new SingleNetworkTask();
            ResponseData responseData = singleTask.requestApi(request);
            Logger.i(TAG, "AddPlusFriendsRequest: " + responseData.getStringData());
            if (responseData.getHttpStatusCode() != 200) {
                result = KGResult.getResult(responseData.getHttpStatusCode(), "kakao http response error: " + responseData.getStringData());
            } else {
                result = KGResult.getSuccessResult();
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
            result = KGResult.getResult(4001, e.toString());
        } finally {
            stopwatch.stop();

            KGResultUtil.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }

        return result;
    }

    /**
     * Request object for the image upload. It extends ApiRequest instead of AuthorizedApiRequest
     * and sends the file as a single multipart part named "file".
     */
    private static class KageImageUploadRequest extends ApiRequest {
        /**
         * Never filled, so getParams always returns an empty map and the multipart part carries
         * all the data.
         */
        private final Map<String, String> params = new HashMap<String, String>();
        private final List<Part> partList = new ArrayList<Part>();
        private final String imageType;

        public KageImageUploadRequest(String imageType, File file) {
            partList.add(new FilePart("file", file));
            this.imageType = imageType;
        }

        @Override
        public Map<String, String> getHeaders() {
            // Starts from the base class headers and adds a Content-Type entry to that same map
            // before returning it.
            Map<String, String> headers = super.getHeaders();
            headers.put("Content-Type", "form-data");

            return headers;
        }

        @Override
        public String getUrl() {
            // imageType is appended to the query string exactly as passed, with no encoding.
            return "https://game-api.kakao.com/playgame/v2/kage/upload?image_type=" + this.imageType;
        }

        @Override
        public Map<String, String> getParams() {
            return this.params;
        }

        @Override
        public List<Part> getMultiPartList() {
            return this.partList;
        }

        @Override
        public String getMethod() {
            return "POST";
        }
    }

    /**
     * Two-stage check. A non-200 HTTP status is returned as the result code. Otherwise the body's
     * status_code decides. Example: HTTP 200 with status_code 1 gives success with feed_id;
     * status_code 7 gives failure code 7 with the raw body; a missing status_code falls back to
     * 2003 and so also fails. Exceptions from the request or from response parsing propagate to
     * postFeed.
     */
    private static KGResult<String> requestFeed(final KakaoTalkFeedRequest request) throws Exception {
        Logger.i(TAG, "requestFeed: " + request);
        SingleNetworkTask singleTask = new SingleNetworkTask();
        ResponseData responseData = singleTask.requestApi(request);
        Logger.i(TAG, "result: " + responseData.getStringData());
        if (responseData.getHttpStatusCode() != 200) {
            return KGResult.getResult(responseData.getHttpStatusCode(), "kakao http response error: " + responseData.getStringData());
        }
        KakaoTalkFeedResponse response = new KakaoTalkFeedResponse(responseData.getStringData());

        // status_code 가 0 또는 1 인 경우 success로 리턴
        if (response.getRequestStatusCode() == 0 || response.getRequestStatusCode() == 1) {
            // Content is the body's feed_id, or an empty string when that field cannot be read.
            return KGResult.getSuccessResult(response.getFeedId());
        } else {
            return KGResult.getResult(response.getRequestStatusCode(), responseData.getStringData());
        }
    }

    /**
     * Accepts both KakaoTalkBadgeRequest and its update subclass, so post and update share one
     * response check. Success carries no content.
     */
    private static KGResult<Void> requestBadge(final KakaoTalkBadgeRequest request) throws Exception {
        Logger.i(TAG, "requestBadge: " + request);

        SingleNetworkTask singleTask = new SingleNetworkTask();
        ResponseData responseData = singleTask.requestApi(request);
        Logger.i(TAG, "result: " + responseData.getStringData());
        if (responseData.getHttpStatusCode() != 200) {
            return KGResult.getResult(responseData.getHttpStatusCode(), "kakao http response error: " + responseData.getStringData());
        }

        KakaoTalkBadgeResponse response = new KakaoTalkBadgeResponse(responseData.getStringData());

        // status_code 가 0 또는 1 인 경우 success로 리턴
        if (response.getRequestStatusCode() == 0 || response.getRequestStatusCode() == 1) {
            return KGResult.getSuccessResult();
        } else {
            return KGResult.getResult(response.getRequestStatusCode(), responseData.getStringData());
        }
    }

    /**
     * Authorized POST request for posting a feed. The constructor stores every field in params,
     * and the request framework reads them back through getParams.
     */
    private static class KakaoTalkFeedRequest extends AuthorizedApiRequest {
        private final Map<String, String> params = new HashMap<String, String>();

        public KakaoTalkFeedRequest(String feedId, String title, String description, final String imageUrl, final Map<String, String> execParams, final String webUrl, final Map<String, String> extras) throws Exception {
            // These four keys are always stored, even when the value is null. The optional ones
            // below are added only when non-null.
            this.params.put("feed_id", feedId);
            this.params.put("title", title);
            this.params.put("description", description);
            this.params.put("image", imageUrl);

            if (execParams != null)
                this.params.put("exec_params", JSONValue.toJSONString(execParams));

            if (webUrl != null)
                this.params.put("web_url", webUrl);

            if (extras != null)
                this.params.put("extras", JSONValue.toJSONString(extras));
        }

        @Override
        public Uri.Builder getUriBuilder() {
            // Only the authority and path are replaced; the other parts of the URI come from the
            // base class builder.
            Uri.Builder builder = super.getUriBuilder().authority("kapi.kakao.com");
            builder.path("v1/api/talk/profile/post/feed");
            return builder;
        }

        @Override
        public Map<String, String> getParams() {
            return this.params;
        }

        @Override
        public String toString() {
            // Used by the log line in requestFeed. getUrl is computed from the URI builder above.
            return "KakaoTalkFeedRequest [getMethod()=" + this.getMethod() + ", getUrl()=" + this.getUrl() + ", getParams()=" + this.getParams() + "]";
        }

        @Override
        public String getMethod() {
            return "POST";
        }
    }

    /**
     * Update variant of the badge request. It reuses the parent's params and POST method and
     * changes only the endpoint path.
     */
    private static class KakaoTalkBadgeUpdateRequest extends KakaoTalkBadgeRequest {

        public KakaoTalkBadgeUpdateRequest(String badgeId, String title, String subTitle, final Map<String, String> badgeImages,
                                           final Map<String, String> execParams, final String webUrl, final Map<String, String> extras) throws Exception {
            super(badgeId, title, subTitle, badgeImages, execParams, webUrl, extras);
        }

        @Override
        public Uri.Builder getUriBuilder() {
            // super.getUriBuilder() already sets the post-badge path. Uri.Builder.path then
            // replaces it with the update path.
            Uri.Builder builder = super.getUriBuilder().authority("kapi.kakao.com");
            builder.path("v1/api/talk/profile/update/badge");
            return builder;
        }
    }

    /**
     * Authorized POST request for a badge. Its parameters are built the same way as the feed
     * request's, with the badge-specific keys below.
     */
    private static class KakaoTalkBadgeRequest extends AuthorizedApiRequest {
        private final Map<String, String> params = new HashMap<String, String>();

        public KakaoTalkBadgeRequest(String badgeId, String title, String subTitle, final Map<String, String> badgeImages,
                                     final Map<String, String> execParams, final String webUrl, final Map<String, String> extras) throws Exception {
            this.params.put("badge_id", badgeId);
            this.params.put("title", title);
            // sub_title is left out for both null and empty strings. web_url below is left out
            // only when null, so an empty web_url is still sent.
            if (!TextUtils.isEmpty(subTitle))
                this.params.put("sub_title", subTitle);
            // badge_images is serialized unconditionally, with no null check, unlike execParams
            // and extras.
            this.params.put("badge_images", JSONValue.toJSONString(badgeImages));

            if (execParams != null)
                this.params.put("exec_params", JSONValue.toJSONString(execParams));

            if (webUrl != null)
                this.params.put("web_url", webUrl);

            if (extras != null)
                this.params.put("extras", JSONValue.toJSONString(extras));
        }

        @Override
        public Uri.Builder getUriBuilder() {
            Uri.Builder builder = super.getUriBuilder().authority("kapi.kakao.com");
            builder.path("v1/api/talk/profile/post/badge");
            return builder;
        }

        @Override
        public Map<String, String> getParams() {
            return this.params;
        }

        @Override
        public String toString() {
            return "KakaoTalkBadgeRequest [getMethod()=" + this.getMethod() + ", getUrl()=" + this.getUrl() + ", getParams()=" + this.getParams() + "]";
        }

        @Override
        public String getMethod() {
            return "POST";
        }
    }

    /**
     * Authorized POST request carrying the friend id list as one JSON array string under
     * plus_friend_ids.
     */
    private static class AddPlusFriendsRequest extends AuthorizedApiRequest {
        private final Map<String, String> params = new HashMap<String, String>();

        public AddPlusFriendsRequest(List<String> plusFriendIds) {
            this.params.put("plus_friend_ids", JSONValue.toJSONString(plusFriendIds));
        }

        @Override
        public Uri.Builder getUriBuilder() {
            Uri.Builder builder = super.getUriBuilder().authority("kapi.kakao.com");
            builder.path("v1/api/talk/friends/add");
            return builder;
        }

        @Override
        public Map<String, String> getParams() {
            return this.params;
        }

        @Override
        public String toString() {
            return "KakaoTalkFeedRequest [getMethod()=" + this.getMethod() + ", getUrl()=" + this.getUrl() + ", getParams()=" + this.getParams() + "]";
        }

        @Override
        public String getMethod() {
            return "POST";
        }
    }

    /**
     * The JSONObjectResponse constructor parses the body, so a malformed body throws at
     * construction. The getters below return fallbacks instead of throwing.
     */
    private static class KakaoTalkFeedResponse extends JSONObjectResponse {
        protected KakaoTalkFeedResponse(String resultStr) throws ResponseBody.ResponseBodyException, ApiResponseStatusError {
            super(resultStr);
        }

        String getFeedId() {
            try {
                return this.getBody().getString("feed_id");
            } catch (ResponseBody.ResponseBodyException e) {
                return "";
            }
        }

        /**
         * The 2003 fallback is neither 0 nor 1, so a body without a readable status_code is
         * treated as a failure by requestFeed.
         */
        int getRequestStatusCode() {
            try {
                return this.getBody().getInt("status_code");
            } catch (ResponseBody.ResponseBodyException e) {
                return 2003;
            }
        }
    }

    private static class KakaoTalkBadgeResponse extends JSONObjectResponse {
        protected KakaoTalkBadgeResponse(String resultStr) throws ResponseBody.ResponseBodyException, ApiResponseStatusError {
            super(resultStr);
        }

        /**
         * Same status_code rule as the feed response; a missing or unreadable value gives 2003 and
         * therefore a failure in requestBadge.
         */
        int getRequestStatusCode() {
            try {
                return this.getBody().getInt("status_code");
            } catch (ResponseBody.ResponseBodyException e) {
                return 2003;
            }
        }
    }

    /**
     * Maps four broker keys to handlers that read named parameters, cast them to the expected
     * types, and call the blocking methods on the calling thread. The activity argument is not
     * used by any of them.
     */
    private static void initInterfaceBroker() {
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoTalkAPI.postFeed", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                String feedId = (String) request.getParameter("feedId");
                String title = (String) request.getParameter("title");
                String description = (String) request.getParameter("description");

                final String imageUrl = (String) request.getParameter("imageUrl");
                final Map<String, String> execParams = (Map<String, String>) request.getParameter("execParams");
                final String webUrl = (String) request.getParameter("webUrl");
                final Map<String, String> extras = (Map<String, String>) request.getParameter("extras");
                // Called synchronously; postFeed itself catches exceptions and reports them as
                // 4001.
                KGResult<String> result = postFeed(feedId, title, description, imageUrl, execParams, webUrl, extras);
                if (!result.isSuccess()) {
                    return KGResult.getResult(result);
                } else {
                    // On success the feed id is returned under the key "feedId" instead of as a
                    // bare string.
                    Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
                    resultMap.put("feedId", result.getContent());

                    return KGResult.getSuccessResult(resultMap);
                }
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoTalkAPI.postBadge", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // The parameter casts are inside the try, so a parameter of the wrong type is
                // reported as 4001 instead of propagating.
                try {
                    String badgeId = (String) request.getParameter("badgeId");
                    String title = (String) request.getParameter("title");
                    String subTitle = (String) request.getParameter("subTitle");
                    final Map<String, String> badgeImages = (Map<String, String>) request.getParameter("badgeImages");
                    final Map<String, String> execParams = (Map<String, String>) request.getParameter("execParams");
                    final String webUrl = (String) request.getParameter("webUrl");
                    final Map<String, String> extras = (Map<String, String>) request.getParameter("extras");
                    KGResult<Void> result = postBadge(badgeId, title, subTitle, badgeImages, execParams, webUrl, extras);
                    if (!result.isSuccess()) {
                        return KGResult.getResult(result);
                    } else {
                        return KGResult.getSuccessResult();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.toString(), e);
                    return KGResult.getResult(4001, e.toString());
                }
            }
        });

        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoTalkAPI.updateBadge", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // Same structure as the postBadge handler; it differs only in calling updateBadge.
                try {
                    String badgeId = (String) request.getParameter("badgeId");
                    String title = (String) request.getParameter("title");
                    String subTitle = (String) request.getParameter("subTitle");
                    final Map<String, String> badgeImages = (Map<String, String>) request.getParameter("badgeImages");
                    final Map<String, String> execParams = (Map<String, String>) request.getParameter("execParams");
                    final String webUrl = (String) request.getParameter("webUrl");
                    final Map<String, String> extras = (Map<String, String>) request.getParameter("extras");
                    KGResult<Void> result = updateBadge(badgeId, title, subTitle, badgeImages, execParams, webUrl, extras);
                    if (!result.isSuccess()) {
                        return KGResult.getResult(result);
                    } else {
                        return KGResult.getSuccessResult();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.toString(), e);
                    return KGResult.getResult(4001, e.toString());
                }
            }
        });

        // Takes a file path instead of a File and returns the uploaded URL under "imageUrl".
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoTalkAPI.uploadKageImage", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                try {
                    String imageType = (String) request.getParameter("imageType");
                    String imagePath = (String) request.getParameter("imagePath");
                    // Both checks return code 9999 before a File is created. An empty path never
                    // reaches uploadKageImage.
                    if (TextUtils.isEmpty(imageType)) {
                        return KGResult.getResult(9999, "imageType is null: " + imagePath);
                    }

                    Logger.i(TAG, "imagePath: " + imagePath);
                    if (TextUtils.isEmpty(imagePath)) {
                        return KGResult.getResult(9999, "imagePath is null: " + imagePath);
                    }

                    File file = new File(imagePath);
                    Logger.i(TAG, "file: " + file);

                    // Success is decided only by whether the returned content is a non-empty
                    // string. The result's own code and message are not passed on, so any outcome
                    // without a URL comes back as 9999 here.
                    String url = uploadKageImage(imageType, file).getContent();
                    if (TextUtils.isEmpty(url)) {
                        return KGResult.getResult(9999, "image url is null");
                    } else {
                        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
                        resultMap.put("imageUrl", url);
                        return KGResult.getSuccessResult(resultMap);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.toString(), e);
                    return KGResult.getResult(4001, e.toString());
                }
            }
        });
    }
}
