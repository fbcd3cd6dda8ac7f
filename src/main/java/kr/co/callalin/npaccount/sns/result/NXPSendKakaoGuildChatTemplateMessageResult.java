package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of a template message to a guild chat (NXPSendTemplateMessageToKakaoGuildChatRequest).
 */
public class NXPSendKakaoGuildChatTemplateMessageResult extends NXToyResult {

    public NXPSendKakaoGuildChatTemplateMessageResult() {
    }

    public NXPSendKakaoGuildChatTemplateMessageResult(int errorCode, String errorText) {
        // Builds a failed answer from a code and text. The next form adds a detail.
        super(errorCode, errorText);
    }

    public NXPSendKakaoGuildChatTemplateMessageResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
