package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device for the member's OTP with the registration token the security page gave.
 */
public class NXPRegisterMobileDeviceWithNexonOTP extends NXToyBoltRequest {

    public static final String PATH = "/sdk/registerMobileDeviceForOTP";

    public NXPRegisterMobileDeviceWithNexonOTP(long memberSN, String registrationToken, String deviceIdentifier, String authIdentifier, String deviceId) {
        super.setHttpPath(PATH);
        // The answer is the base NXToyResult, so only its error code and texts tell how the
        // registration went.
        super.setResultClass(NXToyResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        // memberSN goes in as a boxed Long; the four strings go in as given, and a HashMap keeps a
        // null value.
        body.put("memberSN", memberSN);
        body.put("registrationToken", registrationToken);
        body.put("deviceIdentifier", deviceIdentifier);
        body.put("authIdentifier", authIdentifier);
        body.put("deviceId", deviceId);
        setMessageBody(body);
    }
}
