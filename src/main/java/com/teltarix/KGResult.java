package com.teltarix;

/**
 * The result of a game-platform call: a code (200 is success), a description of what happened,
 * and on success the content.
 */
public class KGResult<T> {

    // The codes the platform itself gives.
    public static final int SUCCESS = 200;
    public static final int NOT_FOUND = 404;
    public static final int NETWORK_FAILURE = 1001;
    public static final int NOT_AUTHORIZED = 3002;
    public static final int BAD_REQUEST = 4000;
    public static final int CLIENT_EXCEPTION = 4001;
    public static final int NOT_KAKAOSTORY_USER = 4002;
    public static final int INVALID_KAKAO_SESSION = 4010;
    public static final int IDP_MISMATCH = 5001;
    public static final int NOT_KAKAOTALK_USER = 7202;
    public static final int USER_CANCELED = 9001;
    public static final int UNKNOWN = 9999;

    /**
     * Not final, since setCode can replace it after construction.
     */
    private int code;
    private final String description;
    private final T content;

    /**
     * description and content may be null; every factory except getSuccessResult(T) leaves content
     * null.
     */
    private KGResult(int code, String description, T content) {
        this.code = code;
        this.description = description;
        this.content = content;
    }

    public static <T> KGResult<T> getResult(int code) {
        // No description; getMessage still gives the meaning of the code.
        return new KGResult<T>(code, null, null);
    }

    public static <T> KGResult<T> getResult(int code, String description) {
        return new KGResult<T>(code, description, null);
    }

    /** The code and description of another result, without its content. */
    public static <T> KGResult<T> getResult(KGResult<?> result) {
        // The content is dropped so a failure can be passed to a callback of another content type,
        // e.g. a KGResult<Void> failure to a Boolean callback.
        return new KGResult<T>(result.code, result.description, null);
    }

    public static <T> KGResult<T> getSuccessResult() {
        return new KGResult<T>(SUCCESS, null, null);
    }

    public static <T> KGResult<T> getSuccessResult(T content) {
        return new KGResult<T>(SUCCESS, null, content);
    }

    public boolean isSuccess() {
        // Only 200 counts as success, whatever the content.
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    /** Changes the code, where a caller maps an outside code to the platform's. */
    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    /** The meaning of the code. */
    public String getMessage() {
        return getMessage(code);
    }

    public T getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "KGResult{code=" + code + ", message=" + getMessage() + ", description=" + description + ", content=" + content + "}";
    }

    private static String getMessage(int code) {
        switch (code) {
            case SUCCESS:
                return "Success";
            case NOT_FOUND:
                return "Not found";
            case NETWORK_FAILURE:
                return "Network failure";
            case NOT_AUTHORIZED:
                return "Not authorized";
            case BAD_REQUEST:
                return "Bad request";
            case CLIENT_EXCEPTION:
                return "Client exception";
            case NOT_KAKAOSTORY_USER:
                return "Not a KakaoStory user";
            case INVALID_KAKAO_SESSION:
                return "Kakao session not valid";
            case IDP_MISMATCH:
                return "IDP mismatch";
            case NOT_KAKAOTALK_USER:
                return "Not a KakaoTalk user";
            case USER_CANCELED:
                return "User canceled";
            default:
                // Codes not listed here, e.g. 500, read as "Error 500".
                return "Error " + code;
        }
    }
}
