package kr.co.callalin.npaccount.games.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;

/**
 * The game meta info that the users (npsn) stored.
 */
public class NXPGetGameMetaInfoListRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/getGameMetaInfoList.nx";

    public NXPGetGameMetaInfoListRequest(List<String> npsns) {
        super.setHttpPath(PATH);
        super.setResultClass(NXPGameMetaInfoListResult.class);
        // The body is AES-enciphered going out and the answer deciphered the same way.
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        // The npsns go as the caller's strings, in the caller's order.
        body.put("npsns", npsns);
        setMessageBody(body);
    }
}
