package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatTemplateMessageResult;

/**
 * Sends a message template, filled with the arguments, to the guild's KakaoTalk chat.
 */
public class NXPSendTemplateMessageToKakaoGuildChatRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/sendTemplateMessageToKakaoGuildChat.nx";

    public NXPSendTemplateMessageToKakaoGuildChatRequest(String playerId, String guildId, String templateId, Map<String, String> templateArgs, String worldId) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPSendKakaoGuildChatTemplateMessageResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        // templateArgs goes in as one nested map of the template's argument names to their values.
        // HashMap keeps null values, so a null argument stays in as a null entry.
        Map<String, Object> body = new HashMap<>();
        body.put("playerId", playerId);
        body.put("guildId", guildId);
        body.put("templateId", templateId);
        body.put("templateArgs", templateArgs);
        body.put("worldId", worldId);
        setMessageBody(body);
    }
}
