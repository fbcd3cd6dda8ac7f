package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithoutUpdateToyTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyEnterToyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserInfoRequest;
import kr.co.callalin.npaccount.policy.request.NXToySetPersonalInformationConsignmentRequest;

/**
 * STAND-IN, not the real game server: the service's start-up handshake (enter-toy), its terms and
 * the signed-in user's account, as Bolt routes of {@link ToyRoutes}. It answers from its state: the
 * service's settings ({@link #service()}) with its ending banner, plate and Eve domain
 * ({@link #startUp()}), a maintenance switch, a YouTube reward event, the terms it lists, and per user
 * the terms agreed, a ban and the information consignment.
 */
public final class AccountRoutes implements StandInServer.Routes {

    /** A user's account on the server. */
    public static final class Account {
        public final Set<Integer> agreedTerms = ConcurrentHashMap.newKeySet();
        public volatile boolean banned;
        public volatile int consignment = -1;
        public volatile String name;
    }

    private static final Map<Long, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final AtomicInteger ENTER_TOY_CALLS = new AtomicInteger();
    private static volatile JsonObject service;
    private static volatile JsonObject startUp;
    /** The stand-in server's URL: the Eve pages and the ending banner's image are there. */
    private static volatile String url = "";
    private static volatile boolean maintenance;
    /** The YouTube reward event's dialog, and how many times it may be shown (null: not given). */
    private static volatile boolean youtubeRewardEvent;
    private static volatile String youtubeRewardDialogCycle;

    static {
        reset();
    }

    /**
     * Back to a service with default settings, no maintenance, and no account state: called after
     * each test.
     */
    public static void reset() {
        JsonObject settings = new JsonObject();
        settings.addProperty("title", "Example Game");
        settings.addProperty("clientId", "examplegameclient");
        JsonArray memberships = new JsonArray();
        memberships.add(1);
        settings.add("useMemberships", memberships);
        settings.addProperty("termsApiVer", 2);
        settings.addProperty("policyApiVer", 1);
        settings.addProperty("buildVer", 1);
        service = settings;
        startUp = new JsonObject();
        JsonObject endBanner = new JsonObject();
        endBanner.addProperty("sn", 1);
        endBanner.addProperty("imgURL", url + "/community/banner/ending");
        endBanner.addProperty("imgLandType", 2);
        endBanner.addProperty("landType", 2);
        startUp.add("endBanner", endBanner);
        startUp.add("basePlate", JsonParser.parseString("{\"items\":[{\"title\":\"Notice\",\"code\":\"notice\"},{\"title\":\"Game info\",\"code\":\"gameinfo\"}]}"));
        JsonObject eve = new JsonObject();
        eve.addProperty("domain", url);
        startUp.add("eve", eve);
        maintenance = false;
        youtubeRewardEvent = false;
        youtubeRewardDialogCycle = null;
        ACCOUNTS.clear();
        ENTER_TOY_CALLS.set(0);
    }

    /** The service's settings the enter-toy answer carries; a test may change them. */
    public static JsonObject service() {
        return service;
    }

    /**
     * The settings the enter-toy answer carries beside the service's: the ending banner
     * ("endBanner"), the plate ("basePlate") and Eve's domain ("eve"); a test may change them.
     */
    public static JsonObject startUp() {
        return startUp;
    }

    /** The service runs a YouTube reward event whose dialog shows at most dialogCycle times ("0": always). */
    public static void setYoutubeRewardEvent(String dialogCycle) {
        youtubeRewardEvent = true;
        youtubeRewardDialogCycle = dialogCycle;
    }

    public static void setMaintenance(boolean on) {
        maintenance = on;
    }

    public static int enterToyCalls() {
        return ENTER_TOY_CALLS.get();
    }

    public static Account account(ToyRoutes.User user) {
        return account(user.npsn);
    }

    private static Account account(long npsn) {
        return ACCOUNTS.computeIfAbsent(npsn, key -> {
            Account account = new Account();
            account.name = "Player " + key;
            return account;
        });
    }

    /** The terms the service lists: id, title, and -1 for required or the value an optional one is agreed under. */
    private static final Object[][] TERMS = {
            {1, "Terms of Service", -1},
            {2, "Privacy Policy", -1},
            {3, "Personal information for advertising", 1},
    };

    private static JsonArray terms(ToyRoutes.User user) {
        JsonArray terms = new JsonArray();
        for (Object[] term : TERMS) {
            JsonObject json = new JsonObject();
            json.addProperty("termID", (Integer) term[0]);
            json.addProperty("title", (String) term[1]);
            json.addProperty("isOptional", (Integer) term[2]);
            boolean agreed = user != null && account(user).agreedTerms.contains((Integer) term[0]);
            json.addProperty("isAgree", agreed ? 1 : 2);
            terms.add(json);
        }
        return terms;
    }

    private static JsonObject answer(JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    private static JsonObject error(NXToyErrorCode code, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code.getCode());
        answer.addProperty("errorText", text);
        answer.addProperty("errorDetail", text);
        return answer;
    }

    private static void recordAgreement(ToyRoutes.User user, JsonObject body) {
        for (JsonElement term : body.getAsJsonArray("terms")) {
            JsonObject json = term.getAsJsonObject();
            if (json.get("isAgree").getAsInt() == 1) {
                account(user).agreedTerms.add(json.get("termID").getAsInt());
            }
        }
    }

    @Override
    public void register(StandInServer server) {
        url = server.url();
        reset();
        ToyRoutes.boltOpen(NXToyEnterToyRequest.PATH, NXToyCryptoType.AES, (user, body) -> {
            ENTER_TOY_CALLS.incrementAndGet();
            if (maintenance) {
                return error(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE, "The game server is under maintenance.");
            }
            if (user != null && account(user).banned) {
                return error(NXToyErrorCode.AUTH_BANNED_USER, "This account is suspended.");
            }
            JsonObject result = new JsonObject();
            result.add("service", service);
            result.add("termsAgree", terms(user));
            startUp.entrySet().forEach(setting -> result.add(setting.getKey(), setting.getValue()));
            result.addProperty("isPrivacyConsigned", user != null && account(user).consignment != -1);
            result.addProperty("useYoutubeRewardEvent", youtubeRewardEvent);
            result.addProperty("gpgCycle", youtubeRewardDialogCycle);
            return answer(result);
        });

        ToyRoutes.boltOpen(NXToyGetTermsListRequest.PATH, NXToyCryptoType.AES, (user, body) -> {
            JsonObject result = new JsonObject();
            result.add("terms", terms(user));
            return answer(result);
        });

        ToyRoutes.bolt(NXToyAgreeTermsRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            recordAgreement(user, body);
            JsonObject result = new JsonObject();
            result.addProperty("npToken", user.issueToken());
            return answer(result);
        });

        ToyRoutes.bolt(NXPAgreeTermsWithoutUpdateToyTokenRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            recordAgreement(user, body);
            JsonObject result = new JsonObject();
            result.addProperty("npToken", user.npToken());
            return answer(result);
        });

        ToyRoutes.bolt(NXToyGetUserInfoRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            JsonObject result = new JsonObject();
            result.addProperty("npsn", user.npsn);
            result.addProperty("NexonSN", 0);
            result.addProperty("name", account(user).name);
            return answer(result);
        });

        ToyRoutes.bolt(NXToySetPersonalInformationConsignmentRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            account(user).consignment = body.get("termID").getAsInt();
            return new JsonObject();
        });
    }
}
