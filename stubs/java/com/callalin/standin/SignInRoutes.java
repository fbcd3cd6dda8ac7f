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
    private static final Map<String, List<List<String>>> YOUTUBE_EVENTS = new ConcurrentHashMap<>();
    private static final Map<String, List<String[]>> TWITCH_OFFERS = new ConcurrentHashMap<>();
    private static final Set<String> PRIME_MEMBERS = ConcurrentHashMap.newKeySet();
    private static final Set<String> CLAIMED_REWARDS = ConcurrentHashMap.newKeySet();

    /** A YouTube reward event of the game (package) with its products. */
    public static void addYoutubeEvent(String packageName, List<String> productIds) {
        YOUTUBE_EVENTS.computeIfAbsent(packageName, key -> new CopyOnWriteArrayList<>()).add(productIds);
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

    @Override
    public void register(StandInServer server) {
        server.route("/oauth/token", this::exchangeCode);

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
