package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of a member's profile change in a guild chat (NXPUpdateKakaoGuildChatProfileRequest).
 */
public class NXPUpdateKakaoGuildChatProfileResult extends NXToyResult {

    public NXPUpdateKakaoGuildChatProfileResult() {
    }

    public NXPUpdateKakaoGuildChatProfileResult(int errorCode, String errorText) {
        // Builds a failed answer from a code and text. The next form adds a detail.
        super(errorCode, errorText);
    }

    public NXPUpdateKakaoGuildChatProfileResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
