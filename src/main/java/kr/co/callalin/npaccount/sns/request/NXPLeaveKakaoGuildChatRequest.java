package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPLeaveKakaoGuildChatResult;

/**
 * The player leaves the guild's KakaoTalk chat.
 */
public class NXPLeaveKakaoGuildChatRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/leaveKakaoGuildChat.nx";

    /**
     * Same three arguments as the delete call; only the path tells leaving from deleting.
     */
    public NXPLeaveKakaoGuildChatRequest(String playerId, String guildId, String worldId) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPLeaveKakaoGuildChatResult.class);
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
