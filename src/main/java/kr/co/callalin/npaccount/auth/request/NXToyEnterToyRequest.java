package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyEnterResult;

/**
 * The start-up handshake: the device (and the user, once signed in) enters the service and gets
 * its settings. mnc and mcc are the network's codes, 0 when unknown.
 */
public class NXToyEnterToyRequest extends NXToyBoltRequest {

    public static final String PATH = "/sdk/enterToy";

    /**
     * The body always holds both keys. Pass 0 for a code that is unknown rather than leaving it
     * out.
     */
    public NXToyEnterToyRequest(int mnc, int mcc) {
        super.setHttpPath(PATH);
        super.setResultClass(NXToyEnterResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("mnc", mnc);
        body.put("mcc", mcc);
        setMessageBody(body);
    }
}
