package com.kakao.game;

import android.net.Uri;

import com.kakao.auth.SingleNetworkTask;
import com.kakao.auth.network.AuthorizedApiRequest;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.network.StandInNetwork;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.network.multipart.FilePart;
import com.kakao.network.multipart.Part;
import com.kakao.network.response.ResponseBody;
import com.kakao.network.response.ResponseData;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN, not the Kakao game SDK: the KakaoStory calls the game-platform part makes, sent with
 * the open session's token to the stand-in server (kapi.kakao.com/v1/story/...). Answers come on
 * the main thread.
 */
public final class GameAPI {

    private static final GameAPI INSTANCE = new GameAPI();

    private GameAPI() {}

    public static GameAPI getInstance() {
        return INSTANCE;
    }

    public static void requestIsStoryUser(final StoryResponseCallback<Boolean> callback) {
        call(new StoryRequest("GET", "v1/story/user", Collections.emptyMap(), null), callback,
                body -> body.getString("is_story_user").equals("true"));
    }

    public static void requestPostPhotoStory(StoryResponseCallback<MyStoryInfo> callback, String path, String content) {
        call(new StoryRequest("POST", "v1/story/post/photo", Collections.singletonMap("content", content), new File(path)), callback,
                body -> new MyStoryInfo(body.getString("id")));
    }

    public void postStory(ResponseCallback<Boolean> callback, String templateId, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("template_id", templateId);
        params.put("content", content);
        call(new StoryRequest("POST", "v1/story/post/template", params, null), callback, body -> body.has("id"));
    }

    private interface Reader<T> {
        T read(ResponseBody body) throws ResponseBody.ResponseBodyException;
    }

    private static <T> void call(final StoryRequest request, final ResponseCallback<T> callback, final Reader<T> reader) {
        StandInNetwork.runInBackground(() -> {
            T result = null;
            ErrorResult error;
            try {
                ResponseData response = new SingleNetworkTask().requestApi(request);
                ResponseBody body = new ResponseBody(response.getStringData());
                if (response.getHttpStatusCode() == 200) {
                    result = reader.read(body);
                    error = null;
                } else {
                    error = new ErrorResult(body.getInt("code"), body.getString("msg"));
                }
            } catch (Exception e) {
                error = new ErrorResult(ErrorResult.NETWORK_ERROR, e.toString());
            }
            final T success = result;
            final ErrorResult failure = error;
            StandInNetwork.postToMain(() -> {
                if (failure == null) {
                    callback.onSuccess(success);
                } else if (callback instanceof StoryResponseCallback && failure.getErrorCode() == ErrorResult.INVALID_TOKEN) {
                    ((StoryResponseCallback<T>) callback).onSessionClosed(failure);
                } else if (callback instanceof StoryResponseCallback && failure.getErrorCode() == ErrorResult.NOT_STORY_USER) {
                    ((StoryResponseCallback<T>) callback).onNotKakaoStoryUser();
                } else {
                    callback.onFailure(failure);
                }
            });
        });
    }

    private static final class StoryRequest extends AuthorizedApiRequest {
        private final String method;
        private final String path;
        private final Map<String, String> params;
        private final File file;

        StoryRequest(String method, String path, Map<String, String> params, File file) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.file = file;
        }

        @Override
        public Uri.Builder getUriBuilder() {
            return super.getUriBuilder().authority("kapi.kakao.com").path(path);
        }

        @Override
        public String getMethod() {
            return method;
        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }

        @Override
        public List<Part> getMultiPartList() {
            return file == null ? super.getMultiPartList() : Collections.<Part>singletonList(new FilePart("file", file));
        }
    }
}
