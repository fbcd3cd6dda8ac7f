package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLinkKakaoIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnlinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateLinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateNPSNtoLinkMemIDRequest;
import kr.co.callalin.npaccount.games.request.NXPGetGameMetaInfoListRequest;
import kr.co.callalin.npaccount.games.request.NXPSetGameMetaInfoRequest;
import kr.co.callalin.npaccount.sns.request.NXPCreateKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPDeleteKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPJoinKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPKickFromKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPLeaveKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendFeedMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendTemplateMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPUpdateKakaoGuildChatProfileRequest;

/**
 * STAND-IN, not the Kakao servers: what the stand-in Kakao SDK (stubs/java/com/kakao) and the
 * game-platform part reach under /kakao/HOST/PATH, answering from a small account store.
 * <ul>
 * <li>session/open, session/close: the sign-in of the account KakaoTalk on the device is signed in
 * with ({@link #signInKakaoTalk}); none: 404 (the user has nothing to confirm).</li>
 * <li>kapi.kakao.com: the KakaoTalk profile's feeds and badges (status_code 0 new, 1 replaced),
 * plus friends, and KakaoStory (is a story user, template and photo posts).</li>
 * <li>game-api.kakao.com: Kage image upload (the game's, no account's token), and the game
 * platform: player sign-in and profile, friends who play, invitable friends and invitations, the
 * message setting, the guild-chat agreement, promotions.</li>
 * <li>web.payments.kakao.com, g.kakao.com: the game shop's payment pages (intro, pay, complete)
 * and the payment history.</li>
 * <li>the game server (Bolt, through ToyRoutes): a user's (npsn) link to a Kakao player, the users
 * of players, guild chats and the game's meta info of users.</li>
 * </ul>
 * API errors are {"code": ..., "msg"/"message": ...}: -401 for a token that is not valid (HTTP 401),
 * -601 for an account without KakaoStory, 7202 for one without KakaoTalk, 7002 when the day's
 * invitations are used up, 7101 when the friend does not take messages.
 */
public final class KakaoRoutes implements StandInServer.Routes {

    public static final class Account {
        public final String memberKey;
        public final String nickname;
        public volatile boolean storyUser = true;
        public volatile boolean talkUser = true;
        public volatile boolean allowedMessage = true;
        public volatile int remainingInviteCount = 2;
        public volatile boolean guildChatAgreed;
        public volatile String playerId;
        public final Set<Account> friends = ConcurrentHashMap.newKeySet();
        public final Map<String, Map<String, String>> feeds = new ConcurrentHashMap<>();
        public final Map<String, Map<String, String>> badges = new ConcurrentHashMap<>();
        public final List<Map<String, String>> stories = new CopyOnWriteArrayList<>();
        public final Set<String> plusFriends = ConcurrentHashMap.newKeySet();
        public final List<String> invitationsReceived = new CopyOnWriteArrayList<>();
        public final List<String> promotionsApplied = new CopyOnWriteArrayList<>();

        Account(String memberKey, String nickname) {
            this.memberKey = memberKey;
            this.nickname = nickname;
        }
    }

    public static final class Order {
        public final String orderId = "o" + NEXT_ID.incrementAndGet();
        public final String orderToken = UUID.randomUUID().toString();
        public final Account buyer;
        public final String itemCode;
        public final String developerPayload;
        public volatile String approvalTime;

        Order(Account buyer, String itemCode, String developerPayload) {
            this.buyer = buyer;
            this.itemCode = itemCode;
            this.developerPayload = developerPayload;
        }
    }

    /** The plus friends (official channels) the game has. */
    public static final Set<String> PLUS_FRIENDS = Set.of("@examplegame");
    private static final Set<String> KAGE_IMAGE_TYPES = Set.of("MAGAZINE1", "MAGAZINE2", "MAGAZINE3", "MAGAZINE4");
    /** A 1x1 PNG, the promotions' and the profiles' picture. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    private static final AtomicLong NEXT_ID = new AtomicLong(1000);
    private static final Gson GSON = new Gson();
    /**
     * Tokens here last until session/close, or for the life of the process; Kakao's own access
     * tokens expire.
     */
    private static final Map<String, Account> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, Account> PLATFORM_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> KAGE_IMAGES = new ConcurrentHashMap<>();
    private static final Map<String, String[]> SHOP_ITEMS = new ConcurrentHashMap<>();
    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final Map<Long, JsonObject> PROMOTIONS = new ConcurrentHashMap<>();
    private static volatile Account deviceAccount;
    private static final Map<String, Account> PLAYERS = new ConcurrentHashMap<>();

    /** The game server's side: a user's (npsn) linked Kakao player, guild chats, meta info. */
    private static final Map<Long, Account> LINKS = new ConcurrentHashMap<>();
    private static final Map<String, GuildChat> GUILD_CHATS = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, JsonObject>> META_INFOS = new ConcurrentHashMap<>();

    public static final class GuildChat {
        public final long ownerNpsn;
        public final String name;
        /** The members (npsn) and their nicknames. */
        public final Map<Long, String> members = new ConcurrentHashMap<>();
        public final List<String> messages = new CopyOnWriteArrayList<>();

        GuildChat(long ownerNpsn, String name) {
            this.ownerNpsn = ownerNpsn;
            this.name = name;
        }
    }

    public static Account addAccount(String nickname) {
        return new Account("mk" + NEXT_ID.incrementAndGet(), nickname);
    }

    /** An account that has played the game (it has a player). */
    public static Account addPlayer(String nickname) {
        Account account = addAccount(nickname);
        account.playerId = "p" + NEXT_ID.incrementAndGet();
        PLAYERS.put(account.playerId, account);
        return account;
    }

    public static void befriend(Account one, Account other) {
        one.friends.add(other);
        other.friends.add(one);
    }

    /** The account KakaoTalk on the device is signed in with (null: none). */
    public static void signInKakaoTalk(Account account) {
        deviceAccount = account;
    }

    public static void addShopItem(String itemCode, String name, int price) {
        SHOP_ITEMS.put(itemCode, new String[] {name, String.valueOf(price)});
    }

    public static Order order(String orderId) {
        return ORDERS.get(orderId);
    }

    /** Puts up a promotion (CLICK or SHOW) and answers it as the platform gives it to the game. */
    public static String addPromotion(String applyType, String linkUrl) {
        long seq = NEXT_ID.incrementAndGet();
        String image = StandInServer.start().url() + "/kakao/promotion/" + seq + ".png";
        JsonObject promotion = new JsonObject();
        promotion.addProperty("seq", seq);
        promotion.addProperty("applyType", applyType);
        promotion.addProperty("linkUrl", linkUrl);
        promotion.addProperty("portraitImageUrl", image);
        promotion.addProperty("landscapeImageUrl", image);
        PROMOTIONS.put(seq, promotion);
        return promotion.toString();
    }

    /** The Kakao account linked to the game server's user (npsn), or null. */
    public static Account linkedAccount(long npsn) {
        return LINKS.get(npsn);
    }

    /** Links an account that played the game to another user (npsn), as that user's connect did. */
    public static void link(long npsn, Account account) {
        LINKS.put(npsn, account);
    }

    public static GuildChat guildChat(String guildId) {
        return GUILD_CHATS.get(guildId);
    }

    /** A guild chat that another user (npsn) created. */
    public static GuildChat addGuildChat(String guildId, long ownerNpsn, String ownerNickname) {
        GuildChat chat = new GuildChat(ownerNpsn, guildId);
        chat.members.put(ownerNpsn, ownerNickname);
        GUILD_CHATS.put(guildId, chat);
        return chat;
    }

    /** The account signed in to the platform with the platform's access token. */
    public static Account accountOfPlatformToken(String accessToken) {
        return PLATFORM_TOKENS.get(accessToken);
    }

    @Override
    public void register(StandInServer server) {
        server.route("/kakao/", this::handle);
        registerGameServer();
    }

    /**
     * The game server's Kakao calls (Bolt): a user's link to a Kakao player, the NPSNs of players,
     * guild chats (the Kakao account must have agreed to them: KAKAO_SERVER_NO_PERMISSION), and the
     * game's meta info of users.
     */
    private static void registerGameServer() {
        ToyRoutes.bolt(NXToyValidateLinkMemIDtoNPSNRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            Account player = PLAYERS.get(SignInRoutes.string(body, "memID"));
            if (player == null) {
                return SignInRoutes.error(NXToyErrorCode.INVALID_ARGS, "No such Kakao player.");
            }
            boolean elsewhere = LINKS.entrySet().stream().anyMatch(link -> link.getValue() == player && link.getKey() != user.npsn);
            return elsewhere ? SignInRoutes.error(NXToyErrorCode.INVALID_NPSN, "The player is linked to another user.") : new JsonObject();
        });
        ToyRoutes.bolt(NXToyLinkKakaoIDtoNPSNRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            Account player = PLAYERS.get(SignInRoutes.string(body, "memID"));
            if (player == null || !player.memberKey.equals(SignInRoutes.string(body, "memberKey"))) {
                return SignInRoutes.error(NXToyErrorCode.INVALID_ARGS, "No such Kakao player.");
            }
            LINKS.values().removeIf(linked -> linked == player);
            LINKS.put(user.npsn, player);
            return new JsonObject();
        });
        ToyRoutes.bolt(NXToyUnlinkMemIDtoNPSNRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            Account linked = LINKS.get(user.npsn);
            if (linked == null || !linked.memberKey.equals(SignInRoutes.string(body, "memID"))) {
                return SignInRoutes.error(NXToyErrorCode.NOT_LINKED_PLAYERID_TO_NPSN, "The member is not linked.");
            }
            LINKS.remove(user.npsn);
            return new JsonObject();
        });
        ToyRoutes.bolt(NXToyValidateNPSNtoLinkMemIDRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            Account linked = LINKS.get(user.npsn);
            return linked != null && linked.playerId.equals(SignInRoutes.string(body, "memID"))
                    ? new JsonObject() : SignInRoutes.error(NXToyErrorCode.INVALID_NPSN, "The user is not linked to the player.");
        });
        ToyRoutes.bolt(NXToyGetNPSNsRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            JsonArray npsns = new JsonArray();
            JsonObject links = new JsonObject();
            body.getAsJsonArray("memIDs").forEach(memID -> {
                long npsn = LINKS.entrySet().stream().filter(link -> memID.getAsString().equals(link.getValue().playerId))
                        .mapToLong(Map.Entry::getKey).findFirst().orElse(0);
                npsns.add(npsn);
                if (npsn != 0) {
                    JsonArray linked = new JsonArray();
                    linked.add(npsn);
                    links.add(memID.getAsString(), linked);
                }
            });
            JsonObject result = new JsonObject();
            result.add("npSNs", npsns);
            result.add("linkWithSNS", links);
            return SignInRoutes.answer(result);
        });
        guildChat(NXPCreateKakaoGuildChatRequest.PATH, (npsn, chat, body) -> {
            if (chat != null) {
                return SignInRoutes.error(NXToyErrorCode.INVALID_ARGS, "The guild has a chat.");
            }
            addGuildChat(SignInRoutes.string(body, "guildId"), npsn, SignInRoutes.string(body, "nickname"));
            return new JsonObject();
        });
        guildChat(NXPJoinKakaoGuildChatRequest.PATH, (npsn, chat, body) -> {
            chat.members.put(npsn, SignInRoutes.string(body, "nickname"));
            return new JsonObject();
        });
        guildChat(NXPLeaveKakaoGuildChatRequest.PATH, (npsn, chat, body) ->
                chat.members.remove(npsn) != null ? new JsonObject() : SignInRoutes.error(NXToyErrorCode.INVALID_ARGS, "Not a member."));
        guildChat(NXPDeleteKakaoGuildChatRequest.PATH, (npsn, chat, body) -> {
            if (chat.ownerNpsn != npsn) {
                return SignInRoutes.error(NXToyErrorCode.INVALID_ARGS, "Only the owner deletes the chat.");
            }
            GUILD_CHATS.remove(SignInRoutes.string(body, "guildId"));
            return new JsonObject();
        });
        guildChat(NXPUpdateKakaoGuildChatProfileRequest.PATH, (npsn, chat, body) ->
                chat.members.replace(npsn, SignInRoutes.string(body, "nickname")) != null
                        ? new JsonObject() : SignInRoutes.error(NXToyErrorCode.INVALID_ARGS, "Not a member."));
        guildChat(NXPSendFeedMessageToKakaoGuildChatRequest.PATH, (npsn, chat, body) -> message(chat, npsn, SignInRoutes.string(body, "message")));
        guildChat(NXPSendTemplateMessageToKakaoGuildChatRequest.PATH, (npsn, chat, body) ->
                message(chat, npsn, SignInRoutes.string(body, "templateId") + " " + body.get("templateArgs")));
        guildChat(NXPKickFromKakaoGuildChatRequest.PATH, (npsn, chat, body) -> chat.ownerNpsn == npsn
                && chat.members.remove(Long.parseLong(SignInRoutes.string(body, "targetNpsn"))) != null
                ? new JsonObject() : SignInRoutes.error(NXToyErrorCode.INVALID_ARGS, "Only the owner removes a member."));
        ToyRoutes.bolt(NXPSetGameMetaInfoRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            META_INFOS.computeIfAbsent(user.npsn, npsn -> new ConcurrentHashMap<>())
                    .put(SignInRoutes.string(body, "worldId") + "/" + SignInRoutes.string(body, "characterId"), body);
            return new JsonObject();
        });
        ToyRoutes.bolt(NXPGetGameMetaInfoListRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            JsonObject contents = new JsonObject();
            body.getAsJsonArray("npsns").forEach(npsn -> {
                JsonArray infos = new JsonArray();
                META_INFOS.getOrDefault(npsn.getAsLong(), Map.of()).values().forEach(infos::add);
                contents.add(npsn.getAsString(), infos);
            });
            JsonObject result = new JsonObject();
            result.add("contents", contents);
            return SignInRoutes.answer(result);
        });
    }

    private interface GuildChatCall {
        JsonObject answer(long npsn, GuildChat chat, JsonObject body);
    }

    /** A guild-chat call of the user's linked player (who agreed to guild chats) on an existing chat. */
    private static void guildChat(String path, GuildChatCall call) {
        ToyRoutes.bolt(path, NXToyCryptoType.AES, true, (user, body) -> {
            Account linked = LINKS.get(user.npsn);
            if (linked == null || !linked.playerId.equals(SignInRoutes.string(body, "playerId"))) {
                return SignInRoutes.error(NXToyErrorCode.INVALID_NPSN, "The user is not linked to the player.");
            }
            if (!linked.guildChatAgreed) {
                return SignInRoutes.error(NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION, "The player has not agreed to guild chats.");
            }
            GuildChat chat = GUILD_CHATS.get(SignInRoutes.string(body, "guildId"));
            if (chat == null && !path.equals(NXPCreateKakaoGuildChatRequest.PATH)) {
                return SignInRoutes.error(NXToyErrorCode.INVALID_ARGS, "The guild has no chat.");
            }
            return call.answer(user.npsn, chat, body);
        });
    }

    private static JsonObject message(GuildChat chat, long npsn, String message) {
        if (!chat.members.containsKey(npsn)) {
            return SignInRoutes.error(NXToyErrorCode.INVALID_ARGS, "Not a member.");
        }
        chat.messages.add(chat.members.get(npsn) + ": " + message);
        return new JsonObject();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String rest = exchange.getRequestURI().getPath().substring("/kakao/".length());
        String host = rest.substring(0, rest.indexOf('/') < 0 ? rest.length() : rest.indexOf('/'));
        String path = rest.substring(host.length());
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        byte[] body = StandInServer.readBody(exchange);
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = contentType.startsWith("multipart/form-data") ? multipart(contentType, body) : Map.of();
        Map<String, String> form = contentType.startsWith("application/x-www-form-urlencoded")
                ? parse(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        parts.forEach((name, value) -> form.put(name, new String(value, StandardCharsets.UTF_8)));

        switch (host) {
            case "session":
                session(exchange, path);
                return;
            case "promotion":
            case "profile":
                StandInServer.respond(exchange, 200, "image/png", PICTURE);
                return;
            case "kage":
                byte[] image = KAGE_IMAGES.get(path.substring(1));
                StandInServer.respond(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                return;
            case "web.payments.kakao.com":
            case "g.kakao.com":
                shop(exchange, path, query, form);
                return;
            default:
        }
        if (path.equals("/playgame/v2/kage/upload")) {
            kage(exchange, query.get("image_type"), parts.get("file"));
            return;
        }
        Account account = TOKENS.get(bearer(exchange));
        if (account == null) {
            error(exchange, 401, -401, "The access token is not valid.");
            return;
        }
        if (host.equals("kapi.kakao.com")) {
            kakaoApi(exchange, account, path, form, parts);
        } else {
            platform(exchange, account, path, query, form);
        }
    }

    private static void session(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/open")) {
            Account account = deviceAccount;
            if (account == null) {
                error(exchange, 404, 404, "KakaoTalk is not signed in on this device.");
                return;
            }
            String token = "kt-" + UUID.randomUUID();
            TOKENS.put(token, account);
            json(exchange, "access_token", token);
        } else {
            TOKENS.remove(bearer(exchange));
            json(exchange);
        }
    }

    private static void kakaoApi(HttpExchange exchange, Account account, String path, Map<String, String> form,
                                 Map<String, byte[]> parts) throws IOException {
        switch (path) {
            case "/v1/api/talk/profile/post/feed":
            case "/v1/api/talk/profile/post/badge":
            case "/v1/api/talk/profile/update/badge": {
                boolean feed = path.endsWith("/feed");
                String id = form.get(feed ? "feed_id" : "badge_id");
                if (id == null || form.get("title") == null || (!feed && !form.getOrDefault("badge_images", "null").startsWith("{"))) {
                    error(exchange, 400, -2, "feed_id/badge_id, title and badge_images are needed.");
                    return;
                }
                Map<String, Map<String, String>> posts = feed ? account.feeds : account.badges;
                if (path.contains("/update/") && !posts.containsKey(id)) {
                    json(exchange, "status_code", 404, "msg", "No badge " + id);
                    return;
                }
                boolean replaced = posts.put(id, form) != null;
                json(exchange, "status_code", replaced ? 1 : 0, feed ? "feed_id" : "badge_id", id);
                return;
            }
            case "/v1/api/talk/friends/add": {
                JsonArray ids = JsonParser.parseString(form.getOrDefault("plus_friend_ids", "[]")).getAsJsonArray();
                for (int i = 0; i < ids.size(); i++) {
                    if (!PLUS_FRIENDS.contains(ids.get(i).getAsString())) {
                        error(exchange, 400, -3, "No plus friend " + ids.get(i).getAsString());
                        return;
                    }
                }
                ids.forEach(id -> account.plusFriends.add(id.getAsString()));
                json(exchange);
                return;
            }
            case "/v1/story/user":
                json(exchange, "is_story_user", account.storyUser);
                return;
            case "/v1/story/post/template":
            case "/v1/story/post/photo":
                if (!account.storyUser) {
                    error(exchange, 403, -601, "The account has no KakaoStory.");
                    return;
                }
                Map<String, String> story = new LinkedHashMap<>(form);
                if (parts.containsKey("file")) {
                    story.put("file", String.valueOf(parts.get("file").length));
                }
                account.stories.add(story);
                json(exchange, "id", "story" + account.stories.size());
                return;
            default:
                error(exchange, 404, -1, "No API " + path);
        }
    }

    private static void kage(HttpExchange exchange, String imageType, byte[] file) throws IOException {
        if (!KAGE_IMAGE_TYPES.contains(imageType) || file == null) {
            error(exchange, 400, -2, "image_type and file are needed.");
            return;
        }
        String id = NEXT_ID.incrementAndGet() + ".png";
        KAGE_IMAGES.put(id, file);
        JsonObject images = new JsonObject();
        images.addProperty("original", StandInServer.start().url() + "/kakao/kage/" + id);
        JsonObject answer = new JsonObject();
        answer.add("images", images);
        StandInServer.respondJson(exchange, 200, answer.toString());
    }

    private static void platform(HttpExchange exchange, Account account, String path, Map<String, String> query,
                                 Map<String, String> form) throws IOException {
        switch (path) {
            case "/v1/player/login": {
                if (account.playerId == null) {
                    account.playerId = "p" + NEXT_ID.incrementAndGet();
                    PLAYERS.put(account.playerId, account);
                }
                String token = "pt-" + UUID.randomUUID();
                PLATFORM_TOKENS.put(token, account);
                JsonObject player = player(account);
                player.addProperty("accessToken", token);
                StandInServer.respondJson(exchange, 200, player.toString());
                return;
            }
            case "/v1/player/me":
                StandInServer.respondJson(exchange, 200, player(account).toString());
                return;
            case "/v1/player/logout":
                PLATFORM_TOKENS.values().removeIf(signedIn -> signedIn == account);
                json(exchange);
                return;
            case "/v1/talk/message_setting":
                account.allowedMessage = Boolean.parseBoolean(form.get("allow"));
                json(exchange, "allowedMessage", account.allowedMessage);
                return;
            case "/v1/guildchat/agreement":
                account.guildChatAgreed = Boolean.parseBoolean(form.get("agree"));
                json(exchange, "agreed", account.guildChatAgreed);
                return;
            case "/v1/promotion/apply":
                if (!PROMOTIONS.containsKey(Long.parseLong(form.get("seq")))) {
                    error(exchange, 404, 404, "No promotion " + form.get("seq"));
                    return;
                }
                account.promotionsApplied.add(form.get("seq") + ":" + form.get("apply_type"));
                json(exchange);
                return;
            default:
        }
        if (!account.talkUser) {
            error(exchange, 403, 7202, "The account has no KakaoTalk.");
            return;
        }
        List<Account> invitable = new ArrayList<>();
        JsonArray players = new JsonArray();
        account.friends.stream().sorted((one, other) -> one.memberKey.compareTo(other.memberKey)).forEach(friend -> {
            if (friend.playerId == null) {
                invitable.add(friend);
            } else {
                players.add(player(friend));
            }
        });
        switch (path) {
            case "/v1/player/friends": {
                JsonObject answer = new JsonObject();
                answer.add("players", players);
                StandInServer.respondJson(exchange, 200, answer.toString());
                return;
            }
            case "/v1/invitation/friends": {
                int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
                int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
                JsonArray profiles = new JsonArray();
                invitable.stream().skip(offset).limit(limit).forEach(friend -> profiles.add(profile(friend)));
                JsonObject answer = new JsonObject();
                answer.addProperty("totalCount", invitable.size());
                answer.add("profiles", profiles);
                StandInServer.respondJson(exchange, 200, answer.toString());
                return;
            }
            case "/v1/invitation/send": {
                Account friend = invitable.stream().filter(one -> one.memberKey.equals(form.get("member_key"))).findFirst().orElse(null);
                if (friend == null) {
                    error(exchange, 404, 404, "No invitable friend " + form.get("member_key"));
                } else if (account.remainingInviteCount <= 0) {
                    error(exchange, 403, 7002, "The invitations of the day are used up.");
                } else if (!friend.allowedMessage) {
                    error(exchange, 403, 7101, "The friend does not take messages.");
                } else {
                    account.remainingInviteCount--;
                    friend.invitationsReceived.add(account.nickname + ":" + form.get("template_id") + ":" + form.get("template_args"));
                    json(exchange);
                }
                return;
            }
            default:
                error(exchange, 404, 404, "No API " + path);
        }
    }

    private static void shop(HttpExchange exchange, String path, Map<String, String> query, Map<String, String> form) throws IOException {
        switch (path) {
            case "/v3/payment_intro": {
                Account buyer = TOKENS.get(form.get("access_token"));
                String[] item = SHOP_ITEMS.get(form.getOrDefault("item_code", ""));
                if (buyer == null || item == null) {
                    html(exchange, buyer == null ? 401 : 404, "<p>" + (buyer == null ? "Please sign in again." : "No such item.") + "</p>");
                    return;
                }
                Order order = new Order(buyer, form.get("item_code"), form.get("developer_payload"));
                ORDERS.put(order.orderId, order);
                html(exchange, 200, "<h1>" + item[0] + "</h1><p>" + item[1] + " KRW</p><a id=\"pay\" href=\"https://web.payments.kakao.com/v3/pay?order_id="
                        + order.orderId + "&amp;order_token=" + order.orderToken + "\">Pay</a>");
                return;
            }
            case "/v3/pay": {
                Order order = ORDERS.get(query.getOrDefault("order_id", ""));
                if (order == null || !order.orderToken.equals(query.get("order_token"))) {
                    html(exchange, 404, "<p>No such order.</p>");
                    return;
                }
                // Opening the pay page approves the order at once, with no payment step, unlike
                // Kakao's real payment pages.
                order.approvalTime = String.valueOf(System.currentTimeMillis() / 1000);
                exchange.getResponseHeaders().set("Location", "https://g.kakao.com/v1/payments/complete_payment_request?result=success&order_id="
                        + order.orderId + "&order_token=" + order.orderToken + "&item_code=" + order.itemCode + "&developer_payload="
                        + URLEncoder.encode(order.developerPayload, "UTF-8") + "&approval_time=" + order.approvalTime);
                StandInServer.respond(exchange, 302, "text/plain", new byte[0]);
                return;
            }
            case "/v1/payments/complete_payment_request": {
                Order order = ORDERS.get(query.getOrDefault("order_id", ""));
                boolean paid = order != null && order.approvalTime != null;
                html(exchange, paid ? 200 : 404, paid ? "<p id=\"complete\">Payment complete: " + order.orderId + "</p>" : "<p>No such payment.</p>");
                return;
            }
            case "/v1/payments/show_payment_list": {
                Account buyer = TOKENS.get(query.get("access_token"));
                if (buyer == null) {
                    html(exchange, 401, "<p>Please sign in again.</p>");
                    return;
                }
                StringBuilder list = new StringBuilder("<ul>");
                ORDERS.values().stream().filter(order -> order.buyer == buyer && order.approvalTime != null).forEach(order ->
                        list.append("<li>").append(order.orderId).append(' ').append(SHOP_ITEMS.get(order.itemCode)[0]).append("</li>"));
                html(exchange, 200, list.append("</ul>").toString());
                return;
            }
            default:
                html(exchange, 404, "<p>No page " + path + "</p>");
        }
    }

    private static JsonObject player(Account account) {
        JsonObject player = new JsonObject();
        player.addProperty("playerId", account.playerId);
        player.addProperty("memberKey", account.memberKey);
        player.add("idpProfile", profile(account));
        return player;
    }

    private static JsonObject profile(Account account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("idpCode", "kakao");
        profile.addProperty("memberKey", account.memberKey);
        profile.addProperty("nickname", account.nickname);
        profile.addProperty("profileImageUrl", StandInServer.start().url() + "/kakao/profile/" + account.memberKey + ".png");
        profile.addProperty("thumbnailImageUrl", StandInServer.start().url() + "/kakao/profile/" + account.memberKey + "_s.png");
        profile.addProperty("allowedMessage", account.allowedMessage);
        profile.addProperty("remainingInviteCount", account.remainingInviteCount);
        profile.addProperty("remainingGroupMessageCount", account.friends.size());
        return profile;
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
    }

    private static void json(HttpExchange exchange, Object... namesAndValues) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            answer.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        StandInServer.respondJson(exchange, 200, GSON.toJson(answer));
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("msg", message);
        error.addProperty("message", message);
        StandInServer.respondJson(exchange, status, error.toString());
    }

    private static void html(HttpExchange exchange, int status, String body) throws IOException {
        StandInServer.respond(exchange, status, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
