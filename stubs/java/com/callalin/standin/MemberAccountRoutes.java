package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.callalin.npaccount.auth.request.NXToyMemberAccountRequest;

/**
 * STAND-IN, not the real game server: its email and arena accounts (Bolt routes of
 * {@link ToyRoutes}, /sdk/email/... and /sdk/arena/..., over {@link StandInAccounts#EMAIL} and
 * {@link StandInAccounts#ARENA}): whether an email has an account, sign-in with the password and
 * sign-up (both answering the account's id and a new token, which the game server's sign-in takes,
 * see {@link SignInRoutes}), a code mailed to the account's email (the email sign-in's reset mail,
 * the arena's reset code), its check, the password reset with it, and the password change of the
 * account of a token. The mails sent are kept, as the user's mailbox, for the test to read.
 */
public final class MemberAccountRoutes implements StandInServer.Routes {

    /** The last code mailed to each account's email ("service:email"). */
    private static final Map<String, String> MAILS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The code in the last mail that the service sent to the email, or null. */
    public static String mailedCode(StandInAccounts service, String email) {
        return MAILS.get(service.service() + ":" + email);
    }

    public static void reset() {
        MAILS.clear();
    }

    @Override
    public void register(StandInServer server) {
        register(StandInAccounts.EMAIL);
        register(StandInAccounts.ARENA);
    }

    private static void route(StandInAccounts service, String action, ToyRoutes.BoltHandler handler) {
        ToyRoutes.boltOpen(String.format(NXToyMemberAccountRequest.PATH, service.service(), action), NXToyCryptoType.AES, handler);
    }

    /** The account's id and a new token, or the sign-in's error when there is no account. */
    private static JsonObject signedIn(StandInAccounts service, StandInAccounts.Account account) {
        if (account == null) {
            return SignInRoutes.error(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "The email or the password is wrong.");
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", account.id);
        result.addProperty("token", service.issueToken(account));
        return SignInRoutes.answer(result);
    }

    /** Whether the code is the one last mailed to the email. */
    private static boolean mailed(StandInAccounts service, JsonObject body) {
        String code = mailedCode(service, SignInRoutes.string(body, "email"));
        return code != null && code.equals(SignInRoutes.string(body, "code"));
    }

    private static void register(StandInAccounts service) {
        route(service, NXToyMemberAccountRequest.CHECK, (user, body) -> {
            JsonObject result = new JsonObject();
            result.addProperty("exists", service.accountOfEmail(SignInRoutes.string(body, "email")) != null);
            return SignInRoutes.answer(result);
        });

        route(service, NXToyMemberAccountRequest.LOGIN, (user, body) ->
                signedIn(service, service.accountOfPassword(SignInRoutes.string(body, "email"), SignInRoutes.string(body, "password"))));

        route(service, NXToyMemberAccountRequest.SIGN_UP, (user, body) -> {
            String email = SignInRoutes.string(body, "email");
            String password = SignInRoutes.string(body, "password");
            if (!NXStringUtil.isValidEmail(email) || NXStringUtil.isNullOrEmpty(password)) {
                return SignInRoutes.error(NXToyErrorCode.INVALID_ARGS, "An email and a password are needed.");
            }
            if (service.accountOfEmail(email) != null) {
                return SignInRoutes.error(NXToyErrorCode.INVALID_ARGS, "An account has this email already.");
            }
            return signedIn(service, service.add(email, email, password));
        });

        route(service, NXToyMemberAccountRequest.SEND_CODE, (user, body) -> {
            String email = SignInRoutes.string(body, "email");
            if (service.accountOfEmail(email) == null) {
                return SignInRoutes.error(NXToyErrorCode.INVALID_ARGS, "No account has this email.");
            }
            MAILS.put(service.service() + ":" + email, String.format("%06d", RANDOM.nextInt(1000000)));
            return new JsonObject();
        });

        route(service, NXToyMemberAccountRequest.VERIFY_CODE, (user, body) ->
                mailed(service, body) ? new JsonObject() : SignInRoutes.error(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "The code is wrong."));

        route(service, NXToyMemberAccountRequest.RESET_PASSWORD, (user, body) -> {
            String email = SignInRoutes.string(body, "email");
            if (!mailed(service, body)) {
                return SignInRoutes.error(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "The code is wrong.");
            }
            MAILS.remove(service.service() + ":" + email);
            service.setPassword(service.accountOfEmail(email), SignInRoutes.string(body, "password"));
            return new JsonObject();
        });

        route(service, NXToyMemberAccountRequest.CHANGE_PASSWORD, (user, body) -> {
            StandInAccounts.Account account = service.accountOfToken(SignInRoutes.string(body, "token"));
            if (account == null || service.accountOfPassword(account.id, SignInRoutes.string(body, "password")) != account) {
                return SignInRoutes.error(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "The password is wrong.");
            }
            service.setPassword(account, SignInRoutes.string(body, "newPassword"));
            return new JsonObject();
        });
    }
}
