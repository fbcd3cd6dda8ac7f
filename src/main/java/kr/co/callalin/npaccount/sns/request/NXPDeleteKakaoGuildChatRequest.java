package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPDeleteKakaoGuildChatResult;

/**
 * The chat's owner deletes the guild's KakaoTalk chat.
 */
public class NXPDeleteKakaoGuildChatRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/deleteKakaoGuildChat.nx";

    /**
     * The argument order is playerId, guildId, worldId, not the order of the create call. The body
     * keys, not the argument order, decide what is sent.
     */
    public NXPDeleteKakaoGuildChatRequest(String playerId, String guildId, String worldId) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPDeleteKakaoGuildChatResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("playerId", playerId);
        body.put("guildId", guildId);
        body.put("worldId", worldId);
        setMessageBody(body);
    }
}
