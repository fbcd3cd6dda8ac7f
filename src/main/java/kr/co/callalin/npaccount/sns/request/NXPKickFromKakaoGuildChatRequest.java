package kr.co.callalin.npaccount.sns.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.sns.result.NXPRemoveKakaoGuildChatUserResult;

/**
 * The chat's owner removes a member (npsn) from the guild's KakaoTalk chat.
 */
public class NXPKickFromKakaoGuildChatRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/kickFromKakaoGuildChat.nx";

    public NXPKickFromKakaoGuildChatRequest(String playerId, String npsn, String guildId, String worldId) {
        super.setHttpPath(PATH);
        // The result class is NXPRemoveKakaoGuildChatUserResult, whose name differs from this
        // request's.
        super.setResultClass(NXPRemoveKakaoGuildChatUserResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("playerId", playerId);
        // The member to remove goes under "targetNpsn", while playerId is the owner making the
        // call.
        body.put("targetNpsn", npsn);
        body.put("guildId", guildId);
        body.put("worldId", worldId);
        setMessageBody(body);
    }
}
