package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatFeedMessageResult;

/**
 * Sends a feed message (text and icon) to the guild's KakaoTalk chat.
 */
public class NXPSendFeedMessageToKakaoGuildChatRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/sendFeedMessageToKakaoGuildChat.nx";

    public NXPSendFeedMessageToKakaoGuildChatRequest(String playerId, String guildId, String message, String iconImageUrl, String worldId) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPSendKakaoGuildChatFeedMessageResult.class);
        // Both directions use AES, like every other Bolt request in these packages.
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        // The keys are the field names the path reads. HashMap keeps null values, so a null
        // argument stays in the map as a null entry.
        Map<String, Object> body = new HashMap<>();
        body.put("playerId", playerId);
        body.put("guildId", guildId);
        body.put("message", message);
        body.put("iconImageUrl", iconImageUrl);
        body.put("worldId", worldId);
        setMessageBody(body);
    }
}
