package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;

/**
 * Creates the guild's KakaoTalk chat, with the player as its owner.
 */
public class NXPCreateKakaoGuildChatRequest extends NXToyBoltRequest {

    /**
     * The guild chat calls use ".nx" paths, unlike the other "/sdk" calls in this package.
     */
    public static final String PATH = "/sdk/createKakaoGuildChat.nx";

    /**
     * Every argument is put under its own key as given. HashMap takes null values, so a missing
     * argument is still put, as a null entry.
     */
    public NXPCreateKakaoGuildChatRequest(String guildId, String guildName, String playerId, String nickname, String worldId, String guildImageUrl, String guildDesc, String profileImageUrl) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPCreateKakaoGuildChatResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("guildId", guildId);
        body.put("guildName", guildName);
        body.put("playerId", playerId);
        body.put("nickname", nickname);
        body.put("worldId", worldId);
        body.put("guildImageUrl", guildImageUrl);
        body.put("guildDesc", guildDesc);
        body.put("profileImageUrl", profileImageUrl);
        setMessageBody(body);
    }
}
