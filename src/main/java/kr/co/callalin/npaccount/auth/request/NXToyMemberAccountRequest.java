package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyMemberAccountResult;

/**
 * A call of the game server's email or arena accounts (service "email" or "arena"): whether an
 * email has an account, sign-in and sign-up with a password (answering the account's id and
 * token), a code mailed to the account's email, its check, the password reset with it, and the
 * password change of a signed-in account (its token).
 */
public class NXToyMemberAccountRequest extends NXToyBoltRequest {

    /** "/sdk/SERVICE/ACTION.nx" */
    public static final String PATH = "/sdk/%s/%s.nx";

    /**
     * Action names for PATH's second slot. The service, "email" or "arena", fills the first.
     */
    public static final String CHECK = "check";
    public static final String LOGIN = "login";
    public static final String SIGN_UP = "signUp";
    public static final String SEND_CODE = "sendCode";
    public static final String VERIFY_CODE = "verifyCode";
    public static final String RESET_PASSWORD = "resetPassword";
    public static final String CHANGE_PASSWORD = "changePassword";

    public NXToyMemberAccountRequest(String service, String action, Map<String, Object> body) {
        // E.g. service "email" and action LOGIN give "/sdk/email/login.nx". String.format writes a
        // null service or action as "null".
        super.setHttpPath(String.format(PATH, service, action));
        super.setResultClass(NXToyMemberAccountResult.class);
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        // The body is the caller's map, sent as given. Each action expects its own fields, and
        // none are added here.
        setMessageBody(body);
    }
}
