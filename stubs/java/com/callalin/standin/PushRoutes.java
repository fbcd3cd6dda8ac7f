package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN, not the real push server: the push server under /push. A request names its player
 * with the npsn and npToken headers (checked against {@link ToyRoutes}' users). It keeps, per
 * player, the push policies (GET/POST /v2/policy: "push" the ad "1" and night "2" policies, "kind"
 * the game's own kinds) and, per player and character, a mailbox that the game server fills with
 * {@link #sendMail}: pages of mails (/mailbox/list), the new-mail poll (/mailbox/event: mails come
 * since the last first-page query) and the mailbox's settings (/mailbox/setting).
 */
public final class PushRoutes implements StandInServer.Routes {

    public static final String PATH = "/push";
    private static final int KEEP_DAYS = 30;
    private static final int MAX_MAIL_COUNT = 100;

    private static final String[][] PUSH_POLICIES = {{"1", "Ad pushes"}, {"2", "Night pushes"}};
    private static final String[][] GAME_KINDS = {{"101", "Events"}, {"102", "Guild"}};

    private static final Map<Long, Map<String, Boolean>> POLICIES = new ConcurrentHashMap<>();
    private static final Map<String, Mailbox> MAILBOXES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_MAIL = new AtomicInteger(1);

    private static final class Mailbox {
        final List<JsonObject> mails = new ArrayList<>();
        int newMailCount;
    }

    /** The game server sends a mail to the character's mailbox; answers the mail's id. */
    public static String sendMail(long npsn, String characterId, String title, String message) {
        JsonObject mail = new JsonObject();
        String mailId = "mail" + NEXT_MAIL.getAndIncrement();
        mail.addProperty("mailId", mailId);
        mail.addProperty("title", title);
        mail.addProperty("message", message);
        mail.addProperty("sentAt", System.currentTimeMillis());
        Mailbox mailbox = mailbox(npsn, characterId);
        synchronized (mailbox) {
            mailbox.mails.add(0, mail);
            mailbox.newMailCount++;
        }
        return mailId;
    }

    @Override
    public void register(StandInServer server) {
        server.route(PATH + "/", this::serve);
    }

    private static Mailbox mailbox(long npsn, String characterId) {
        return MAILBOXES.computeIfAbsent(npsn + "/" + characterId, key -> new Mailbox());
    }

    private static Map<String, Boolean> policies(long npsn) {
        return POLICIES.computeIfAbsent(npsn, key -> {
            Map<String, Boolean> policies = new ConcurrentHashMap<>();
            for (String[] policy : PUSH_POLICIES) {
                policies.put(policy[0], false);
            }
            for (String[] kind : GAME_KINDS) {
                policies.put(kind[0], true);
            }
            return policies;
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        ToyRoutes.User user = ToyRoutes.userOfToken(exchange.getRequestHeaders().getFirst("npToken"));
        String npsnHeader = exchange.getRequestHeaders().getFirst("npsn");
        if (user == null || (npsnHeader != null && !"0".equals(npsnHeader) && !npsnHeader.equals(Long.toString(user.npsn)))) {
            error(exchange, 401, NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID, "Invalid token.");
            return;
        }
        byte[] bytes = StandInServer.readBody(exchange);
        JsonObject body = bytes.length == 0 ? new JsonObject() : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();

        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", NXToyErrorCode.SUCCESS.getCode());
        if (path.equals("/v2/policy") && "GET".equals(exchange.getRequestMethod())) {
            Map<String, Boolean> policies = policies(user.npsn);
            answer.add("push", policyList(PUSH_POLICIES, policies));
            answer.add("kind", policyList(GAME_KINDS, policies));
        } else if (path.equals("/v2/policy")) {
            Map<String, Boolean> policies = policies(user.npsn);
            Map<String, Boolean> changes = new LinkedHashMap<>();
            for (String section : new String[]{"push", "kind"}) {
                if (body.has(section)) {
                    for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject(section).entrySet()) {
                        if (!policies.containsKey(entry.getKey())) {
                            error(exchange, 400, NXToyErrorCode.INVALID_ARGS, "Unknown policy " + entry.getKey() + ".");
                            return;
                        }
                        changes.put(entry.getKey(), entry.getValue().getAsBoolean());
                    }
                }
            }
            policies.putAll(changes);
        } else if (path.equals("/mailbox/list")) {
            answer.add("result", page(mailbox(user.npsn, body.get("characterId").getAsString()), body));
        } else if (path.equals("/mailbox/event")) {
            Mailbox mailbox = mailbox(user.npsn, body.get("characterId").getAsString());
            JsonObject result = new JsonObject();
            synchronized (mailbox) {
                result.addProperty("newMailCount", mailbox.newMailCount);
                result.addProperty("lastMailId", mailbox.mails.isEmpty() ? null : mailbox.mails.get(0).get("mailId").getAsString());
            }
            answer.add("result", result);
        } else if (path.equals("/mailbox/setting")) {
            JsonObject result = new JsonObject();
            result.addProperty("keepDays", KEEP_DAYS);
            result.addProperty("maxMailCount", MAX_MAIL_COUNT);
            answer.add("result", result);
        } else {
            error(exchange, 404, NXToyErrorCode.UNSUPPORTED, "Unknown API " + path + ".");
            return;
        }
        StandInServer.respondJson(exchange, 200, answer.toString());
    }

    private static JsonObject policyList(String[][] known, Map<String, Boolean> policies) {
        JsonObject list = new JsonObject();
        for (String[] policy : known) {
            JsonObject statement = new JsonObject();
            statement.addProperty("enable", policies.get(policy[0]));
            statement.addProperty("name", policy[1]);
            list.add(policy[0], statement);
        }
        JsonObject section = new JsonObject();
        section.add("policies", list);
        return section;
    }

    /** A page: the first ("count" mails; the new-mail count starts again) or the one of "nextKey". */
    private static JsonObject page(Mailbox mailbox, JsonObject query) {
        int offset = 0;
        int count;
        if (query.has("nextKey") && !query.get("nextKey").isJsonNull()) {
            String[] key = query.get("nextKey").getAsString().split(":");
            offset = Integer.parseInt(key[0]);
            count = Integer.parseInt(key[1]);
        } else {
            count = query.get("count").getAsInt();
        }
        JsonObject result = new JsonObject();
        JsonArray mails = new JsonArray();
        synchronized (mailbox) {
            if (offset == 0) {
                mailbox.newMailCount = 0;
            }
            int end = Math.min(mailbox.mails.size(), offset + count);
            for (int i = offset; i < end; i++) {
                mails.add(mailbox.mails.get(i));
            }
            result.addProperty("nextKey", end < mailbox.mails.size() ? end + ":" + count : null);
        }
        result.add("mails", mails);
        return result;
    }

    private static void error(HttpExchange exchange, int status, NXToyErrorCode code, String text) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("errorCode", code.getCode());
        json.addProperty("error", text);
        json.addProperty("errorDescription", text);
        StandInServer.respondJson(exchange, status, json.toString());
    }
}
