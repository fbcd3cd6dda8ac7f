package kr.co.callalin.npaccount.games.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;

/**
 * Stores what the game tells about the signed-in user's character in a world.
 */
public class NXPSetGameMetaInfoRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/setGameMetaInfo.nx";

    public NXPSetGameMetaInfoRequest(String worldId, String characterId, Map<String, String> meta) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPGameMetaInfoResult.class);
        // The body goes AES-encrypted and the answer comes back AES-decrypted. HashMap takes null
        // values, so null arguments are put in the body as they are.
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("worldId", worldId);
        body.put("characterId", characterId);
        body.put("meta", meta);
        setMessageBody(body);
    }
}
