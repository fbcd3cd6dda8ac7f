package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPJoinKakaoGuildChatResult;

/**
 * The player joins the guild's KakaoTalk chat.
 */
public class NXPJoinKakaoGuildChatRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/joinKakaoGuildChat.nx";

    /**
     * The nickname and profile image URL are taken from the arguments, not from the account.
     */
    public NXPJoinKakaoGuildChatRequest(String playerId, String guildId, String nickname, String worldId, String profileImageUrl) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPJoinKakaoGuildChatResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("playerId", playerId);
        body.put("guildId", guildId);
        body.put("nickname", nickname);
        body.put("worldId", worldId);
        body.put("profileImageUrl", profileImageUrl);
        setMessageBody(body);
    }
}
