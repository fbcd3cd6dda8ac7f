package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import kr.co.callalin.npaccount.auth.request.NXPRegisterMobileDeviceWithNexonOTP;
import kr.co.callalin.npaccount.auth.request.NXPValidateSecurityInfoWithNexonOtpRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByTPARequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTwitchPrimeOffersRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserSecurityInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyNotifyTwitchPrimeRewardRequest;
import kr.co.callalin.npaccount.auth.request.NXToyMigrationForGcidRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyVerifyTwitchPrimeMembershipRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.youtubereward.request.NXPGetGooglePlayerInfoRequest;
import kr.co.callalin.npaccount.youtubereward.request.NXPGetYoutubeRewardEventInfosRequest;
import kr.co.callalin.npaccount.youtubereward.request.NXPLinkGooglePlayerInfoRequest;
import kr.co.callalin.npaccount.youtubereward.request.NXPUnlinkGooglePlayerInfoRequest;

/**
 * STAND-IN, not the real servers: the game server's sign-in side (Bolt routes of {@link ToyRoutes})
 * and the outside services' endpoints it meets: the OAuth token endpoint that exchanges a Play
 * Games server code (/oauth/token), the Play Games player linked to each user, the YouTube reward
 * events of each game, and Twitch Prime (its offers, Prime members and claimed rewards); the
 * sign-in of an account (membership password or TPA token, service token, this device's guest)
 * to its user, with a pending withdrawal or a sign-in on another device to settle and a member's
 * OTP checked; member SNs; the code that moves a user to
 * another device; the membership's pages (/nxcom), NX.net's OAuth (/nxnet) and the members' OTP
 * (security info, the security server's OTP page, device registration, validation). Tokens and
 * passwords of the outside services are checked against {@link StandInAccounts}.
 */
public final class SignInRoutes implements StandInServer.Routes {

    private static final Map<Long, String> LINKED_PLAYERS = new ConcurrentHashMap<>();
    /** Members who protect their sign-in with an OTP: by member SN, and by login type and member id. */
    private static final Map<String, long[]> OTP_MEMBERS = new ConcurrentHashMap<>();
    private static final Map<Long, String> OTP_CODES = new ConcurrentHashMap<>();
    /** The OTP page: its request tokens (of a member SN), wrong codes entered, completion tokens ("memberSN:attempt"). */
    private static final Map<String, Long> OTP_REQUESTS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> OTP_WRONG_CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> OTP_COMPLETIONS = new ConcurrentHashMap<>();
    /** The security tokens of validated OTPs (of a member SN), which the sign-in takes. */
    private static final Map<String, Long> OTP_SECURITY_TOKENS = new ConcurrentHashMap<>();
    /** Device registration tokens the page gave (of a member SN), and the attempts (auth identifiers) a registered device completed. */
    private static final Map<String, Long> OTP_REGISTRATIONS = new ConcurrentHashMap<>();
    private static final Map<String, Long> OTP_REGISTERED_ATTEMPTS = new ConcurrentHashMap<>();
    private static final Set<String> INACTIVE_MEMBERS = ConcurrentHashMap.newKeySet();
    private static final Map<String, List<List<String>>> YOUTUBE_EVENTS = new ConcurrentHashMap<>();
    private static final Map<String, List<String[]>> TWITCH_OFFERS = new ConcurrentHashMap<>();
    private static final Set<String> PRIME_MEMBERS = ConcurrentHashMap.newKeySet();
    private static final Set<String> CLAIMED_REWARDS = ConcurrentHashMap.newKeySet();

    /** The user of each account signed in with ("loginType:account id"). */
    private static final Map<String, ToyRoutes.User> MEMBER_USERS = new ConcurrentHashMap<>();
    /** The device (uuid) each user is signed in on. */
    private static final Map<Long, String> USER_DEVICES = new ConcurrentHashMap<>();
    /** Users whose withdrawal is pending: the seconds left. */
    private static final Map<Long, Integer> WITHDRAWALS = new ConcurrentHashMap<>();
    /** The member number of each account (the NX.com member SN, the NX.net user number) and its uuid. */
    private static final Map<StandInAccounts.Account, Long> MEMBER_NUMBERS = new ConcurrentHashMap<>();
    private static final Map<StandInAccounts.Account, String> MEMBER_UUIDS = new ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicLong NEXT_MEMBER_NUMBER = new java.util.concurrent.atomic.AtomicLong(7000001);
    /** Answers of the membership's sign-in with another service (TPA): token to "state|account id". */
    private static final Map<String, String> TPA_TOKENS = new ConcurrentHashMap<>();
    /** NX.net: the game products (id to secret key and redirect URI), sign-in tickets and refresh tokens. */
    private static final Map<String, String[]> NXNET_PRODUCTS = new ConcurrentHashMap<>();
    private static final Map<String, StandInAccounts.Account> NXNET_TICKETS = new ConcurrentHashMap<>();
    private static final Map<String, StandInAccounts.Account> NXNET_REFRESH_TOKENS = new ConcurrentHashMap<>();
    private static volatile int nxNetTokenLifetime = 3600;

    /** A YouTube reward event of the game (package) with its products. */
    public static void addYoutubeEvent(String packageName, List<String> productIds) {
        YOUTUBE_EVENTS.computeIfAbsent(packageName, key -> new CopyOnWriteArrayList<>()).add(productIds);
    }

    /**
     * The member (login type and member id, member SN) protects the sign-in with an OTP in the
     * security state; the authenticator app shows them the code.
     */
    public static void setOtp(int loginType, String memberId, long memberSN, int securityState, String code) {
        long[] member = {memberSN, securityState};
        OTP_MEMBERS.put(loginType + ":" + memberId, member);
        OTP_MEMBERS.put(String.valueOf(memberSN), member);
        OTP_CODES.put(memberSN, code);
    }

    /** The member's account is inactive (dormant): the security info answers INACTIVE_ACCOUNT. */
    public static void setInactive(int loginType, String memberId) {
        INACTIVE_MEMBERS.add(loginType + ":" + memberId);
    }

    /** The member's security id: Base64 of "memberSN|requestToken", the request token being kept for the OTP page. */
    private static String securityId(long memberSN) {
        String requestToken = java.util.UUID.randomUUID().toString();
        OTP_REQUESTS.put(requestToken, memberSN);
        return java.util.Base64.getEncoder().encodeToString((memberSN + "|" + requestToken).getBytes(StandardCharsets.UTF_8));
    }

    /** The Play Games player linked to the user, or null. */
    public static String linkedPlayer(long npsn) {
        return LINKED_PLAYERS.get(npsn);
    }

    public static void addTwitchOffer(String amazonGameId, String offerId, String title) {
        TWITCH_OFFERS.computeIfAbsent(amazonGameId, key -> new CopyOnWriteArrayList<>()).add(new String[]{offerId, title});
    }

    /** The Amazon account has Prime. */
    public static void setPrimeMember(StandInAccounts.Account account) {
        PRIME_MEMBERS.add(account.id);
    }

    public static boolean rewardClaimed(StandInAccounts.Account account, String offerId) {
        return CLAIMED_REWARDS.contains(account.id + "/" + offerId);
    }

    /** The account's member number (NX.com member SN, NX.net user number), given on first use. */
    public static long memberNumber(StandInAccounts.Account account) {
        return MEMBER_NUMBERS.computeIfAbsent(account, key -> NEXT_MEMBER_NUMBER.getAndIncrement());
    }

    /** The user that signing in with the account (of the login type) gives, or null before. */
    public static ToyRoutes.User userOf(int loginType, StandInAccounts.Account account) {
        return userOf(loginType, account.id);
    }

    /** The same by the account's id (a Kakao player id, a guest's device uuid). */
    public static ToyRoutes.User userOf(int loginType, String accountId) {
        return MEMBER_USERS.get(loginType + ":" + accountId);
    }

    /** The account's user (a new one if none yet) asked to be deleted: its withdrawal is pending. */
    public static void withdraw(int loginType, StandInAccounts.Account account, int secondsLeft) {
        WITHDRAWALS.put(MEMBER_USERS.computeIfAbsent(loginType + ":" + account.id, key -> ToyRoutes.createUser()).npsn, secondsLeft);
    }

    /** The account's user (a new one if none yet) is signed in on another device. */
    public static void signInElsewhere(int loginType, StandInAccounts.Account account) {
        USER_DEVICES.put(MEMBER_USERS.computeIfAbsent(loginType + ":" + account.id, key -> ToyRoutes.createUser()).npsn, "another-device");
    }

    /** The game's product at NX.net. */
    public static void addNXNetProduct(String productId, String secretKey, String redirectUri) {
        NXNET_PRODUCTS.put(productId, new String[]{secretKey, redirectUri});
    }

    /** How long NX.net's access tokens last (seconds). */
    public static void setNXNetTokenLifetime(int seconds) {
        nxNetTokenLifetime = seconds;
    }

    public static void reset() {
        MEMBER_USERS.clear();
        USER_DEVICES.clear();
        WITHDRAWALS.clear();
        MEMBER_NUMBERS.clear();
        MEMBER_UUIDS.clear();
        TPA_TOKENS.clear();
        NXNET_PRODUCTS.clear();
        NXNET_TICKETS.clear();
        NXNET_REFRESH_TOKENS.clear();
        nxNetTokenLifetime = 3600;
        LINKED_PLAYERS.clear();
        OTP_MEMBERS.clear();
        OTP_CODES.clear();
        OTP_REQUESTS.clear();
        OTP_WRONG_CODES.clear();
        OTP_COMPLETIONS.clear();
        OTP_SECURITY_TOKENS.clear();
        OTP_REGISTRATIONS.clear();
        OTP_REGISTERED_ATTEMPTS.clear();
        INACTIVE_MEMBERS.clear();
        YOUTUBE_EVENTS.clear();
        TWITCH_OFFERS.clear();
        PRIME_MEMBERS.clear();
        CLAIMED_REWARDS.clear();
    }

    static JsonObject answer(JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    static JsonObject error(NXToyErrorCode code, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code.getCode());
        answer.addProperty("errorText", text);
        answer.addProperty("errorDetail", text);
        return answer;
    }

    static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    /** The query parameters of the request. */
    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new java.util.HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(java.net.URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? java.net.URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A sign-in web page of a service: shown as a form; its answer (the form sent with the
     * account the user signs in with, or cancelled) leads the web view to the app's scheme URL.
     */
    static void webSignIn(HttpExchange exchange, StandInAccounts service, java.util.function.Function<StandInAccounts.Account, String> success, String cancel) throws IOException {
        Map<String, String> params = query(exchange);
        if (params.containsKey("cancel")) {
            redirect(exchange, cancel);
            return;
        }
        StandInAccounts.Account account = service.account(params.get("account"));
        if (account != null) {
            service.signIn(account);
            redirect(exchange, success.apply(account));
            return;
        }
        String page = "<html><body><form method=\"get\"><input name=\"account\"/><button>Sign in</button></form>"
                + "<a href=\"?cancel=1\">Cancel</a></body></html>";
        StandInServer.respond(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    /** An unsigned ID token (JWT) of the Apple account: its subject and email. */
    private static String appleIdToken(StandInAccounts.Account account) {
        java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", account.id);
        claims.addProperty("email", account.email);
        // The token is unsigned (alg none) and carries only sub and email, unlike Sign in with
        // Apple, whose ID tokens are RS256-signed and also carry iss, aud, iat and exp.
        return StandInAccounts.APPLE.addToken(account, base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".");
    }

    @Override
    public void register(StandInServer server) {
        server.route("/oauth/token", this::exchangeCode);
        registerMembership(server);
        registerNXNet(server);

        // Sign in with Apple, through the game server's page; the page's answer carries the ID token.
        server.route(ToyRoutes.PATH + "/page/appleid/login/", exchange -> webSignIn(exchange, StandInAccounts.APPLE, account -> {
            JsonObject token = new JsonObject();
            token.addProperty("id_token", appleIdToken(account));
            return "nexon://apple-sign-in/complete?token=" + encode(token.toString());
        }, "nexon://apple-sign-in/fail?error=user_cancelled_authorize"));

        // The Japan membership's login page answers the member SN and email.
        server.route("/japan/login", exchange -> webSignIn(exchange, StandInAccounts.JAPAN,
                account -> "nxptoy://toylogin.nexon.co.jp/authsuccess?memberSN=" + account.id + "&email=" + account.email,
                "nxptoy://toylogin.nexon.co.jp/webviewclose"));

        // Whether a member protects the sign-in with an OTP (asked also before anyone signed in).
        // State 3: this attempt (auth identifier) was completed by a device registered on the OTP page.
        ToyRoutes.boltOpen(NXToyGetUserSecurityInfoRequest.PATH, NXToyCryptoType.AES, (user, body) -> {
            String key = body.has("memberSN") ? String.valueOf(body.get("memberSN").getAsLong())
                    : otpKey(body.get("loginType").getAsInt(), string(body, "memberId"), string(body, "password"));
            long[] member = OTP_MEMBERS.get(key);
            JsonObject result = new JsonObject();
            if (INACTIVE_MEMBERS.contains(key)) {
                JsonObject answer = error(NXToyErrorCode.INACTIVE_ACCOUNT, "The account is inactive.");
                result.addProperty("npSN", member[0]);
                result.addProperty("memberId", string(body, "memberId"));
                result.addProperty("memberType", body.get("loginType").getAsInt());
                answer.add("result", result);
                return answer;
            }
            boolean registered = member != null && Long.valueOf(member[0]).equals(OTP_REGISTERED_ATTEMPTS.get(String.valueOf(string(body, "authIdentifier"))));
            result.addProperty("securityState", member == null ? 0 : registered ? 3 : (int) member[1]);
            if (member != null) {
                result.addProperty("securityId", securityId(member[0]));
                result.addProperty("npSN", member[0]);
            }
            return answer(result);
        });

        // The Japan membership's OTP page: the member enters the authenticator's code.
        server.route("/japan/authopenotp", exchange -> {
            Map<String, String> params = query(exchange);
            String securityId = params.get("nexonSN");
            if (params.containsKey("cancel")) {
                redirect(exchange, "nxptoy://auth.example/webviewclose");
                return;
            }
            String decoded = new String(java.util.Base64.getDecoder().decode(securityId), StandardCharsets.UTF_8);
            String code = OTP_CODES.get(Long.parseLong(decoded.split("[|]")[0]));
            if (code != null && code.equals(params.get("code"))) {
                redirect(exchange, "nxptoy://auth.example/authsuccess?memberSN=" + securityId);
                return;
            }
            StandInServer.respond(exchange, 200, "text/html; charset=utf-8",
                    "<html><body><form method=\"get\"><input name=\"code\"/><button>Confirm</button></form></body></html>".getBytes(StandardCharsets.UTF_8));
        });

        registerSecurityPage(server);

        ToyRoutes.bolt(NXPGetGooglePlayerInfoRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            String playerId = LINKED_PLAYERS.get(user.npsn);
            if (playerId == null) {
                return error(NXToyErrorCode.NOT_LINKED_PLAYERID_TO_NPSN, "No Play Games player is linked.");
            }
            JsonObject result = new JsonObject();
            result.addProperty("playerId", playerId);
            result.addProperty("displayName", StandInAccounts.PLAY_GAMES.account(playerId).name);
            return answer(result);
        });

        ToyRoutes.bolt(NXPLinkGooglePlayerInfoRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            String playerId = string(body, "playerId");
            StandInAccounts.Account player = StandInAccounts.PLAY_GAMES.accountOfToken(string(body, "accessToken"));
            if (player == null || !player.id.equals(playerId)) {
                return error(NXToyErrorCode.GOOGLE_GET_OAUTH_ACCESS_TOKEN_FAILED, "The access token is not the player's.");
            }
            for (Map.Entry<Long, String> link : LINKED_PLAYERS.entrySet()) {
                if (link.getValue().equals(playerId) && link.getKey() != user.npsn) {
                    return error(NXToyErrorCode.ALREADY_REGISTERED_GPGID, "The player is linked to another account.");
                }
            }
            LINKED_PLAYERS.put(user.npsn, playerId);
            JsonObject result = new JsonObject();
            result.addProperty("displayName", player.name);
            return answer(result);
        });

        ToyRoutes.bolt(NXPUnlinkGooglePlayerInfoRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            if (!string(body, "playerId").equals(LINKED_PLAYERS.get(user.npsn))) {
                return error(NXToyErrorCode.NOT_LINKED_PLAYERID_TO_NPSN, "The player is not linked.");
            }
            LINKED_PLAYERS.remove(user.npsn);
            return new JsonObject();
        });

        ToyRoutes.bolt(NXPGetYoutubeRewardEventInfosRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            JsonArray events = new JsonArray();
            for (List<String> productIds : YOUTUBE_EVENTS.getOrDefault(string(body, "packageName"), new CopyOnWriteArrayList<>())) {
                JsonObject event = new JsonObject();
                JsonArray ids = new JsonArray();
                productIds.forEach(ids::add);
                event.add("pdIds", ids);
                events.add(event);
            }
            JsonObject result = new JsonObject();
            result.add("event", events);
            return answer(result);
        });

        ToyRoutes.bolt(NXToyGetTwitchPrimeOffersRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            JsonArray offers = new JsonArray();
            for (String[] offer : TWITCH_OFFERS.getOrDefault(string(body, "gameId"), new CopyOnWriteArrayList<>())) {
                JsonObject json = new JsonObject();
                json.addProperty("offerId", offer[0]);
                json.addProperty("title", offer[1]);
                offers.add(json);
            }
            JsonObject result = new JsonObject();
            result.add("offers", offers);
            return answer(result);
        });

        ToyRoutes.bolt(NXToyVerifyTwitchPrimeMembershipRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            StandInAccounts.Account account = StandInAccounts.AMAZON.accountOfToken(string(body, "accessToken"));
            if (account == null) {
                return error(NXToyErrorCode.AMAZON_GET_TOKEN_FAILED, "Invalid Amazon access token.");
            }
            JsonObject result = new JsonObject();
            result.addProperty("isPrimeMember", PRIME_MEMBERS.contains(account.id));
            return answer(result);
        });

        ToyRoutes.bolt(NXToyNotifyTwitchPrimeRewardRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            StandInAccounts.Account account = StandInAccounts.AMAZON.accountOfToken(string(body, "accessToken"));
            if (account == null) {
                return error(NXToyErrorCode.AMAZON_GET_TOKEN_FAILED, "Invalid Amazon access token.");
            }
            if (!PRIME_MEMBERS.contains(account.id)) {
                return error(NXToyErrorCode.INVALID_ARGS, "Not a Prime member.");
            }
            if (TWITCH_OFFERS.values().stream().flatMap(List::stream).noneMatch(offer -> offer[0].equals(string(body, "offerId")))) {
                return error(NXToyErrorCode.INVALID_ARGS, "Unknown offer.");
            }
            if (!CLAIMED_REWARDS.add(account.id + "/" + string(body, "offerId"))) {
                return error(NXToyErrorCode.INVALID_ARGS, "The reward was claimed already.");
            }
            return new JsonObject();
        });
    }

    /**
     * The security server's OTP page (its request token and the attempt come as the headers the
     * app loads it with): the member enters the OTP code (three wrong codes end it), or registers
     * this device, whose registration the game server then takes. Its answers lead to the app's
     * nexonotp:// and registereddevice:// schemes with the page's own error codes. Also the game
     * server's two calls: device registration and the completion token's validation.
     */
    private static void registerSecurityPage(StandInServer server) {
        server.route("/security.vendor.example/auth/otp/toy", exchange -> {
            Map<String, String> params = query(exchange);
            String requestToken = exchange.getRequestHeaders().getFirst("authRequestToken");
            String attempt = exchange.getRequestHeaders().getFirst("clientIdentifier");
            Long memberSN = requestToken == null ? null : OTP_REQUESTS.get(requestToken);
            if (memberSN == null) {
                redirect(exchange, "nexonotp://failure?code=4000");
            } else if (params.containsKey("register")) {
                String registrationToken = java.util.UUID.randomUUID().toString();
                OTP_REGISTRATIONS.put(registrationToken, memberSN);
                redirect(exchange, "registereddevice://generate?token=" + registrationToken);
            } else if (params.containsKey("registered") && memberSN.equals(OTP_REGISTERED_ATTEMPTS.get(attempt))) {
                redirect(exchange, "registereddevice://complete");
            } else if (params.containsKey("code") && params.get("code").equals(OTP_CODES.get(memberSN))) {
                String completion = java.util.UUID.randomUUID().toString();
                OTP_COMPLETIONS.put(completion, memberSN + ":" + attempt);
                redirect(exchange, "nexonotp://success?token=" + completion);
            } else if (params.containsKey("code") && OTP_WRONG_CODES.merge(requestToken, 1, Integer::sum) >= 3) {
                redirect(exchange, "nexonotp://failure?code=1000");
            } else {
                StandInServer.respond(exchange, 200, "text/html; charset=utf-8", ("<html><body><form method=\"get\"><input name=\"code\"/>"
                        + "<button>Confirm</button></form><a href=\"?register=1\">Use this device</a></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        });

        ToyRoutes.boltOpen(NXPRegisterMobileDeviceWithNexonOTP.PATH, NXToyCryptoType.AES, (user, body) -> {
            Long memberSN = OTP_REGISTRATIONS.remove(string(body, "registrationToken"));
            if (memberSN == null || memberSN != body.get("memberSN").getAsLong()) {
                return error(NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_TOKEN_DECRYPTION_FAILED, "Unknown registration token.");
            }
            OTP_REGISTERED_ATTEMPTS.put(string(body, "authIdentifier"), memberSN);
            return new JsonObject();
        });

        ToyRoutes.boltOpen(NXPValidateSecurityInfoWithNexonOtpRequest.PATH, NXToyCryptoType.AES, (user, body) -> {
            String completion = OTP_COMPLETIONS.remove(string(body, "completeAuthToken"));
            if (completion == null || !completion.equals(body.get("memberSN").getAsLong() + ":" + string(body, "authIdentifier"))) {
                return error(NXToyErrorCode.NEXON_OTP_COMPLETION_TOKEN_DECRYPT_FAILED, "Unknown completion token.");
            }
            String securityToken = java.util.UUID.randomUUID().toString();
            OTP_SECURITY_TOKENS.put(securityToken, body.get("memberSN").getAsLong());
            JsonObject result = new JsonObject();
            result.addProperty("toySecurityToken", securityToken);
            return answer(result);
        });
    }

    /** The service whose tokens a login type signs in with, or null. */
    private static StandInAccounts serviceOf(int loginType) {
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                return StandInAccounts.NAVER;
            case LoginTypeAmazon:
                return StandInAccounts.AMAZON;
            case LoginTypeLine:
                return StandInAccounts.LINE;
            case LoginTypeNXNet:
                return StandInAccounts.NXNET;
            case LoginTypeApple:
                return StandInAccounts.APPLE;
            case LoginTypeEmail:
                return StandInAccounts.EMAIL;
            case LoginTypeNXArena:
                return StandInAccounts.ARENA;
            case LoginTypeGameCenter:
                return StandInAccounts.PLAY_GAMES;
            case LoginTypeNXJapan:
                return StandInAccounts.JAPAN;
            case LoginTypeGoogle:
                return StandInAccounts.GOOGLE;
            default:
                return null;
        }
    }

    /**
     * The account a sign-in's credentials are of: the membership's ID (or email) and password, or
     * the state and token of its sign-in with another service (that service's account); a
     * service's account id (or member number) and its token (a Play Games server code; the Japan
     * membership answers no token: the member signed in on its page); null when they are not.
     */
    private static StandInAccounts.Account credentials(int loginType, String id, String password) {
        if (loginType == NXToyLoginType.LoginTypeNXCom.getValue()) {
            StandInAccounts.Account member = password == null ? null : StandInAccounts.NXCOM.accountOfPassword(id, password);
            String tpa = member != null || password == null ? null : TPA_TOKENS.get(password);
            if (tpa == null || !tpa.startsWith(id + "|")) {
                return member;
            }
            String accountId = tpa.substring(id.length() + 1);
            return StandInAccounts.of(accountId.split("-", 2)[0]).account(accountId);
        }
        StandInAccounts service = serviceOf(loginType);
        if (service == StandInAccounts.JAPAN) {
            StandInAccounts.Account member = service.signedIn();
            return member != null && member.id.equals(id) ? member : null;
        }
        if (service == null || password == null) {
            return null;
        }
        StandInAccounts.Account account = service.accountOfToken(password.startsWith("Bearer ") ? password.substring("Bearer ".length()) : password);
        return account != null && (account.id.equals(id) || String.valueOf(memberNumber(account)).equals(id)) ? account : null;
    }

    /**
     * The key of a member's OTP (and inactivity): the login type and the id of the account that
     * the typed ID or email (with the password) names, else the typed ID.
     */
    private static String otpKey(int loginType, String id, String password) {
        StandInAccounts.Account account = credentials(loginType, id, password);
        return loginType + ":" + (account == null ? id : account.id);
    }

    /**
     * The id of the account a sign-in is of: a service's (credentials), a Kakao player whose token
     * the game platform issued, or this device's guest (its uuid); null when none.
     */
    private static String accountId(int loginType, String id, String password, String uuid) {
        if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {
            return uuid;
        }
        if (loginType == NXToyLoginType.LoginTypeKakao.getValue()) {
            KakaoRoutes.Account player = KakaoRoutes.accountOfPlatformToken(String.valueOf(password));
            return player != null && player.playerId.equals(id) ? id : null;
        }
        StandInAccounts.Account account = credentials(loginType, id, password);
        return account == null ? null : account.id;
    }

    private static JsonObject memberSN(StandInAccounts.Account account, boolean asString) {
        JsonObject result = new JsonObject();
        if (asString) {
            result.addProperty("nexonSN", String.valueOf(memberNumber(account)));
        } else {
            result.addProperty("nexonSN", memberNumber(account));
        }
        result.addProperty("memSNUuid", MEMBER_UUIDS.computeIfAbsent(account, key -> java.util.UUID.randomUUID().toString()));
        return answer(result);
    }

    /**
     * The game server's sign-in and member-SN calls, the code that moves a user to another device,
     * and the membership's pages (sign-in with another service, ID and password search).
     */
    private void registerMembership(StandInServer server) {
        // A sign-in: a new user for a new account (or the guest who calls, who takes it), else the
        // account's user; unless its withdrawal is pending (recover keeps it) or it is signed in on
        // another device (resolve signs that device out: its token is renewed).
        ToyRoutes.boltOpen(NXToySignInRequest.PATH, NXToyCryptoType.AES, (user, body) -> {
            int loginType = body.get("loginType").getAsInt();
            String accountId = accountId(loginType, string(body, "id"), string(body, "password"), string(body, "uuid"));
            if (accountId == null) {
                return error(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "The ID or the password is wrong.");
            }
            JsonObject optional = body.has("optional") ? body.getAsJsonObject("optional") : new JsonObject();
            long[] otp = OTP_MEMBERS.get(loginType + ":" + accountId);
            if (otp != null && otp[1] != 0 && !Long.valueOf(otp[0]).equals(OTP_SECURITY_TOKENS.get(String.valueOf(string(optional, "securityToken"))))) {
                return error(NXToyErrorCode.NEED_OTP_AUTHENTICATION, "The member's OTP is not checked.");
            }
            String action = string(optional, "action");
            String member = loginType + ":" + accountId;
            ToyRoutes.User memberUser = MEMBER_USERS.get(member);
            int loginResultType = 2;
            if (memberUser == null) {
                boolean guestCalls = user != null && String.valueOf(user.npsn).equals(string(body, "callerNpsn"));
                memberUser = guestCalls ? user : ToyRoutes.createUser();
                loginResultType = guestCalls ? 1 : 0;
                MEMBER_USERS.put(member, memberUser);
            }
            Integer withdrawal = WITHDRAWALS.get(memberUser.npsn);
            if (withdrawal != null && !NXToySignInRequestOptionalBody.ACTION_RECOVER.equals(action)) {
                JsonObject result = new JsonObject();
                result.addProperty("withdrawExpiresIn", withdrawal);
                JsonObject answer = error(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER, "The account is being deleted.");
                answer.add("result", result);
                return answer;
            }
            String device = USER_DEVICES.get(memberUser.npsn);
            String uuid = string(body, "uuid");
            if (device != null && !device.equals(uuid) && !NXToySignInRequestOptionalBody.ACTION_RESOLVE.equals(action)) {
                return error(NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE, "The account is signed in on another device.");
            }
            WITHDRAWALS.remove(memberUser.npsn);
            USER_DEVICES.put(memberUser.npsn, uuid);
            JsonObject result = new JsonObject();
            result.addProperty("npSN", memberUser.npsn);
            result.addProperty("npToken", memberUser.issueToken());
            result.addProperty("umKey", java.util.UUID.randomUUID().toString());
            result.addProperty("loginResultType", loginResultType);
            return answer(result);
        });

        ToyRoutes.boltOpen(NXToyGetNexonSNByNXKLoginRequest.PATH, NXToyCryptoType.AES, (user, body) -> {
            StandInAccounts.Account account = StandInAccounts.NXCOM.accountOfPassword(string(body, "id"), string(body, "password"));
            return account == null ? error(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "The ID or the password is wrong.") : memberSN(account, false);
        });

        ToyRoutes.boltOpen(NXToyGetNexonSNByTPARequest.PATH, NXToyCryptoType.AES, (user, body) -> {
            String answer = TPA_TOKENS.remove(String.valueOf(string(body, "token")));
            String[] stateAndAccount = answer == null ? new String[2] : answer.split("[|]", 2);
            if (answer == null || !stateAndAccount[0].equals(string(body, "state"))) {
                return error(NXToyErrorCode.INVALID_ARGS, "Unknown sign-in.");
            }
            String service = stateAndAccount[1].split("-", 2)[0];
            return memberSN(StandInAccounts.of(service).account(stateAndAccount[1]), false);
        });

        // A provider's account (Naver also sends its token).
        ToyRoutes.boltOpen(NXToyGetNexonSNByMembershipIdRequest.PATH, NXToyCryptoType.AES, (user, body) -> {
            int loginType = body.get("loginType").getAsInt();
            StandInAccounts service = serviceOf(loginType);
            StandInAccounts.Account account = service == null ? null : service.account(string(body, "id"));
            if (account != null && service == StandInAccounts.NAVER) {
                account = credentials(loginType, account.id, string(body, "password"));
            }
            return account == null ? error(NXToyErrorCode.INVALID_ARGS, "Unknown account.") : memberSN(account, true);
        });

        // The code of another device of the user: its backup code.
        ToyRoutes.bolt(NXToyValidateMGTokenRequest.PATH, NXToyCryptoType.AES, true, (user, body) ->
                ScreenRoutes.ownerOfBackupCode(string(body, "mgToken")) == null ? error(NXToyErrorCode.INVALID_ARGS, "Unknown code.") : new JsonObject());

        // This device's Play Games player (gcid) takes the code's user, with a new token.
        ToyRoutes.bolt(NXToyMigrationForGcidRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            ToyRoutes.User owner = ScreenRoutes.ownerOfBackupCode(string(body, "mgToken"));
            if (owner == null) {
                return error(NXToyErrorCode.INVALID_ARGS, "Unknown code.");
            }
            String gcid = string(body, "gcid");
            LINKED_PLAYERS.values().removeIf(player -> player.equals(gcid));
            if (gcid != null) {
                LINKED_PLAYERS.put(owner.npsn, gcid);
            }
            JsonObject result = new JsonObject();
            result.addProperty("npsn", owner.npsn);
            result.addProperty("npToken", owner.issueToken());
            return answer(result);
        });

        // The membership's sign-in with another service: its answer is a token and state.
        server.route("/nxcom/tpa/", exchange -> {
            String service = exchange.getRequestURI().getPath().substring("/nxcom/tpa/".length());
            webSignIn(exchange, StandInAccounts.of(service), account -> {
                String token = java.util.UUID.randomUUID().toString();
                String state = java.util.UUID.randomUUID().toString();
                TPA_TOKENS.put(token, state + "|" + account.id);
                return "nxp://tpalogin?token=" + token + "&state=" + state;
            }, "nxp://webviewclose");
        });

        // The membership's ID search (the ID of a member's email) and password reset pages.
        server.route("/nxcom/search/", exchange -> {
            String email = query(exchange).get("email");
            StandInAccounts.Account member = StandInAccounts.NXCOM.accountOfEmail(email);
            String page = member == null ? "<form method=\"get\"><input name=\"email\"/><button>Search</button></form>"
                    : exchange.getRequestURI().getPath().endsWith("/id") ? "Your ID: " + member.id : "A mail to reset the password was sent to " + email + ".";
            StandInServer.respond(exchange, 200, "text/html; charset=utf-8",
                    ("<html><body>" + page + " <a href=\"nxp://webviewclose\">Close</a></body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** An NX.net answer: error_code 0 with the fields, or NX.net's error code. */
    private static void nxNetAnswer(HttpExchange exchange, JsonObject fields) throws IOException {
        if (!fields.has("error_code")) {
            fields.addProperty("error_code", 0);
        }
        StandInServer.respondJson(exchange, 200, fields.toString());
    }

    private static JsonObject nxNetError(int code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("error_description", description);
        error.addProperty("error_message", description);
        return error;
    }

    /** The product of the form, if its secret key is right. */
    private static boolean knownProduct(Map<String, String> form) {
        String[] product = NXNET_PRODUCTS.get(String.valueOf(form.get("product_id")));
        return product != null && product[0].equals(form.get("secret_key"));
    }

    private static JsonObject nxNetTokens(StandInAccounts.Account account) {
        String refresh = "refresh." + java.util.UUID.randomUUID();
        NXNET_REFRESH_TOKENS.put(refresh, account);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("token", StandInAccounts.NXNET.issueToken(account));
        tokens.addProperty("refresh_token", refresh);
        tokens.addProperty("expires_in", nxNetTokenLifetime);
        return tokens;
    }

    /**
     * NX.net (OAuth): its sign-in page answers the product's redirect URI with a ticket, which the
     * game exchanges for tokens; the user's id, number and profile name; refresh, validate, sign out.
     * Error codes are NX.net's (3 invalid access, 22 wrong product or key, 55 invalid ticket, 1550
     * expired access token).
     */
    private void registerNXNet(StandInServer server) {
        server.route("/nxnet/oauth/authorize", exchange -> {
            Map<String, String> params = query(exchange);
            String[] product = NXNET_PRODUCTS.get(String.valueOf(params.get("product_id")));
            String redirect = params.get("redirect_uri");
            if (product == null || !product[1].equals(redirect)) {
                StandInServer.respond(exchange, 400, "text/plain", "Unknown product or redirect URI.".getBytes(StandardCharsets.UTF_8));
                return;
            }
            webSignIn(exchange, StandInAccounts.NXNET, account -> {
                String ticket = "ticket." + java.util.UUID.randomUUID();
                NXNET_TICKETS.put(ticket, account);
                return redirect + "?ticket=" + ticket;
            }, redirect + "?error=access_denied");
        });
        server.route("/nxnet/oauth/token", exchange -> {
            Map<String, String> form = form(exchange);
            StandInAccounts.Account account = NXNET_TICKETS.remove(String.valueOf(form.get("ticket")));
            nxNetAnswer(exchange, !knownProduct(form) ? nxNetError(22, "Invalid product id or secret key.")
                    : account == null ? nxNetError(55, "Invalid ticket.") : nxNetTokens(account));
        });
        server.route("/nxnet/oauth/refresh", exchange -> {
            Map<String, String> form = form(exchange);
            StandInAccounts.Account account = NXNET_REFRESH_TOKENS.remove(String.valueOf(form.get("refresh_token")));
            nxNetAnswer(exchange, !knownProduct(form) ? nxNetError(22, "Invalid product id or secret key.")
                    : account == null ? nxNetError(3, "Invalid refresh token.") : nxNetTokens(account));
        });
        server.route("/nxnet/", exchange -> {
            String token = form(exchange).get("access_token");
            StandInAccounts.Account account = StandInAccounts.NXNET.accountOfToken(token);
            if (account == null) {
                nxNetAnswer(exchange, nxNetError(1550, "Expired access token."));
                return;
            }
            JsonObject fields = new JsonObject();
            switch (exchange.getRequestURI().getPath()) {
                case "/nxnet/user/id":
                    fields.addProperty("user_id", account.id);
                    fields.addProperty("user_no", String.valueOf(memberNumber(account)));
                    break;
                case "/nxnet/user/profile":
                    fields.addProperty("user_no", String.valueOf(memberNumber(account)));
                    fields.addProperty("profile_name", account.name);
                    break;
                case "/nxnet/oauth/logout":
                    StandInAccounts.NXNET.revokeToken(token);
                    break;
                case "/nxnet/oauth/validate":
                    break;
                default:
                    fields = nxNetError(2, "Invalid endpoint.");
            }
            nxNetAnswer(exchange, fields);
        });
    }

    /** The form the request posts. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new java.util.HashMap<>();
        for (String pair : new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(java.net.URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? java.net.URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        return form;
    }

    /** The authorization-code grant: a Play Games server code (used once) for an access token. */
    private void exchangeCode(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String code = form.get("code");
        StandInAccounts.Account player = StandInAccounts.PLAY_GAMES.accountOfToken(code);
        // Only the code and grant_type are checked here; client_id, client_secret and redirect_uri
        // are ignored, and the answer has no expires_in. Google's token endpoint rejects a request
        // without a valid client and gives expires_in with the access token.
        if (player == null || !"authorization_code".equals(form.get("grant_type"))) {
            StandInServer.respondJson(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        StandInAccounts.PLAY_GAMES.revokeToken(code);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", StandInAccounts.PLAY_GAMES.issueToken(player));
        token.addProperty("token_type", "Bearer");
        StandInServer.respondJson(exchange, 200, token.toString());
    }
}
