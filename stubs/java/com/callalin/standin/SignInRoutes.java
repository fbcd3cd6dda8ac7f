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

import kr.co.callalin.npaccount.auth.request.NXToyGetTwitchPrimeOffersRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserSecurityInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyNotifyTwitchPrimeRewardRequest;
import kr.co.callalin.npaccount.auth.request.NXToyVerifyTwitchPrimeMembershipRequest;
import kr.co.callalin.npaccount.youtubereward.request.NXPGetGooglePlayerInfoRequest;
import kr.co.callalin.npaccount.youtubereward.request.NXPGetYoutubeRewardEventInfosRequest;
import kr.co.callalin.npaccount.youtubereward.request.NXPLinkGooglePlayerInfoRequest;
import kr.co.callalin.npaccount.youtubereward.request.NXPUnlinkGooglePlayerInfoRequest;

/**
 * STAND-IN, not the real servers: the game server's sign-in side (Bolt routes of {@link ToyRoutes})
 * and the outside services' endpoints it meets: the OAuth token endpoint that exchanges a Play
 * Games server code (/oauth/token), the Play Games player linked to each user, the YouTube reward
 * events of each game, and Twitch Prime (its offers, Prime members and claimed rewards). Tokens of
 * the outside services are checked against {@link StandInAccounts}.
 */
public final class SignInRoutes implements StandInServer.Routes {

    private static final Map<Long, String> LINKED_PLAYERS = new ConcurrentHashMap<>();
    /** Members who protect their sign-in with an OTP: by member SN, and by login type and member id. */
    private static final Map<String, long[]> OTP_MEMBERS = new ConcurrentHashMap<>();
    private static final Map<Long, String> OTP_CODES = new ConcurrentHashMap<>();
    private static final Map<String, List<List<String>>> YOUTUBE_EVENTS = new ConcurrentHashMap<>();
    private static final Map<String, List<String[]>> TWITCH_OFFERS = new ConcurrentHashMap<>();
    private static final Set<String> PRIME_MEMBERS = ConcurrentHashMap.newKeySet();
    private static final Set<String> CLAIMED_REWARDS = ConcurrentHashMap.newKeySet();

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

    /** The member's security id: Base64 of "memberSN|requestToken". */
    private static String securityId(long memberSN) {
        return java.util.Base64.getEncoder().encodeToString((memberSN + "|" + java.util.UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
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

    public static void reset() {
        LINKED_PLAYERS.clear();
        OTP_MEMBERS.clear();
        OTP_CODES.clear();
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
        return base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    @Override
    public void register(StandInServer server) {
        server.route("/oauth/token", this::exchangeCode);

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
        ToyRoutes.boltOpen(NXToyGetUserSecurityInfoRequest.PATH, NXToyCryptoType.AES, (user, body) -> {
            long[] member = body.has("memberSN") ? OTP_MEMBERS.get(String.valueOf(body.get("memberSN").getAsLong()))
                    : OTP_MEMBERS.get(body.get("loginType").getAsInt() + ":" + string(body, "memberId"));
            JsonObject result = new JsonObject();
            result.addProperty("securityState", member == null ? 0 : (int) member[1]);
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
            if (!CLAIMED_REWARDS.add(account.id + "/" + string(body, "offerId"))) {
                return error(NXToyErrorCode.INVALID_ARGS, "The reward was claimed already.");
            }
            return new JsonObject();
        });
    }

    /** The authorization-code grant: a Play Games server code (used once) for an access token. */
    private void exchangeCode(HttpExchange exchange) throws IOException {
        Map<String, String> form = new java.util.HashMap<>();
        for (String pair : new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(java.net.URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? java.net.URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        String code = form.get("code");
        StandInAccounts.Account player = StandInAccounts.PLAY_GAMES.accountOfToken(code);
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
