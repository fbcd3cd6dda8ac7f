package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.callalin.npaccount.plate.request.NXToyGetGameInfoRequest;
import kr.co.callalin.npaccount.plate.request.NXToyMigrationRequest;
import kr.co.callalin.npaccount.promotion.request.NXToyClickBannerRequest;
import kr.co.callalin.npaccount.promotion.request.NXToyGetBannerListRequest;
import kr.co.callalin.npaccount.secondpassword.request.NXToySecondPasswordRequest;

/**
 * STAND-IN, not the real game server: the game server's banner and second-password calls (Bolt,
 * through {@link ToyRoutes#bolt}). Banners are what the game's console put up ({@link #addBanner});
 * each user's second password is a small state machine: unregistered, waiting for the mail of a
 * registration ({@link #confirmMail} plays the player's click in it), registered, locked after
 * {@link #MAX_TRIES} wrong PINs, or reset (a new PIN may be set). A user's backup code (16
 * letters and digits) moves the user's account to the device that types it. The game's rating
 * information is what the console set ({@link #setGameInfo}).
 */
public final class ScreenRoutes implements StandInServer.Routes {

    public static final int MAX_TRIES = 5;

    private static final int UNREGISTERED = 0;
    private static final int RESET = 1;
    private static final int PROCESSING = 2;
    private static final int REGISTERED = 3;
    private static final int LOCKED = 4;

    private static final class SecondPassword {
        int state = UNREGISTERED;
        String email;
        String pin;
        int wrongTries;
    }

    private static final List<JsonObject> BANNERS = new CopyOnWriteArrayList<>();
    private static final Map<Integer, Integer> CLICKS = new ConcurrentHashMap<>();
    private static final Map<Long, SecondPassword> SECOND_PASSWORDS = new ConcurrentHashMap<>();
    private static final Map<String, ToyRoutes.User> BACKUP_CODES = new ConcurrentHashMap<>();
    private static volatile JsonObject gameInfo = new JsonObject();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Puts a banner up (fields as the game server gives them: sn, imgURL, landType, ...). */
    /** The user whose backup code this is, or null. */
    static ToyRoutes.User ownerOfBackupCode(String code) {
        return code == null ? null : BACKUP_CODES.get(code);
    }

    public static void addBanner(JsonObject banner) {
        BANNERS.add(banner);
    }

    public static void removeBanners() {
        BANNERS.clear();
    }

    /** The game's rating information (title, grbRating, grbField, company, companyNo). */
    public static void setGameInfo(JsonObject info) {
        gameInfo = info;
    }

    /** How often the banner was clicked. */
    public static int clicks(int sn) {
        return CLICKS.getOrDefault(sn, 0);
    }

    /** The player opens the registration mail: a waiting second password becomes registered. */
    public static void confirmMail(long npsn) {
        SecondPassword secondPassword = secondPassword(npsn);
        synchronized (secondPassword) {
            if (secondPassword.state == PROCESSING) {
                secondPassword.state = REGISTERED;
            }
        }
    }

    private static SecondPassword secondPassword(long npsn) {
        return SECOND_PASSWORDS.computeIfAbsent(npsn, key -> new SecondPassword());
    }

    static {
        ToyRoutes.bolt(NXToyGetBannerListRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            JsonArray banners = new JsonArray();
            BANNERS.forEach(banners::add);
            JsonObject result = new JsonObject();
            result.add("banners", banners);
            return answer(result);
        });
        ToyRoutes.bolt(NXToyClickBannerRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            CLICKS.merge(body.get("sn").getAsInt(), 1, Integer::sum);
            return answer(new JsonObject());
        });
        ToyRoutes.bolt(NXToyGetGameInfoRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> answer(gameInfo.deepCopy()));
        ToyRoutes.bolt(NXToyMigrationRequest.PATH_CODE, NXToyCryptoType.AES, true, (user, body) -> {
            String code = BACKUP_CODES.entrySet().stream().filter(entry -> entry.getValue() == user)
                    .map(Map.Entry::getKey).findFirst().orElseGet(() -> newBackupCode(user));
            JsonObject result = new JsonObject();
            result.addProperty("code", code);
            return answer(result);
        });
        ToyRoutes.bolt(NXToyMigrationRequest.PATH_RESTORE, NXToyCryptoType.AES, true, (user, body) -> {
            ToyRoutes.User owner = BACKUP_CODES.get(body.get("code").getAsString());
            if (owner == null) {
                JsonObject error = answer(new JsonObject());
                error.addProperty("errorCode", NXToyErrorCode.INVALID_ARGS.getCode());
                error.addProperty("errorText", "Unknown backup code.");
                error.addProperty("errorDetail", body.get("code").getAsString());
                return error;
            }
            JsonObject result = new JsonObject();
            result.addProperty("npsn", owner.npsn);
            result.addProperty("npToken", owner.npToken());
            return answer(result);
        });
        secondPasswordRoute(NXToySecondPasswordRequest.PATH_STATUS, (sp, body) -> null);
        secondPasswordRoute(NXToySecondPasswordRequest.PATH_REGISTER, (sp, body) -> {
            if (sp.state != UNREGISTERED) {
                return "A second password is already set.";
            }
            sp.email = body.get("email").getAsString();
            sp.pin = body.get("password").getAsString();
            sp.state = PROCESSING;
            return null;
        });
        secondPasswordRoute(NXToySecondPasswordRequest.PATH_VERIFY, ScreenRoutes::checkPin);
        secondPasswordRoute(NXToySecondPasswordRequest.PATH_UNREGISTER, (sp, body) -> {
            String error = checkPin(sp, body);
            if (error == null) {
                sp.state = UNREGISTERED;
                sp.pin = null;
            }
            return error;
        });
        secondPasswordRoute(NXToySecondPasswordRequest.PATH_RESET, (sp, body) -> {
            if (sp.state == UNREGISTERED || sp.state == PROCESSING) {
                return "No second password is set.";
            }
            sp.state = RESET;
            sp.wrongTries = 0;
            return null;
        });
        secondPasswordRoute(NXToySecondPasswordRequest.PATH_CHANGE, (sp, body) -> {
            if (sp.state != RESET) {
                return "The second password was not reset.";
            }
            sp.pin = body.get("password").getAsString();
            sp.state = REGISTERED;
            return null;
        });
    }

    private interface SecondPasswordHandler {
        /** Changes the state; answers an error text, or null. */
        String handle(SecondPassword secondPassword, JsonObject body);
    }

    private static void secondPasswordRoute(String path, SecondPasswordHandler handler) {
        ToyRoutes.bolt(path, NXToyCryptoType.AES, true, (user, body) -> {
            SecondPassword sp = secondPassword(user.npsn);
            synchronized (sp) {
                String error = handler.handle(sp, body);
                JsonObject result = new JsonObject();
                result.addProperty("authStatus", sp.state);
                result.addProperty("emailId", sp.email);
                JsonObject answer = answer(result);
                if (error != null) {
                    answer.addProperty("errorCode", NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode());
                    answer.addProperty("errorText", error);
                    answer.addProperty("errorDetail", "npsn " + user.npsn);
                }
                return answer;
            }
        });
    }

    private static String checkPin(SecondPassword sp, JsonObject body) {
        if (sp.state != REGISTERED) {
            return "The second password cannot be checked now.";
        }
        if (sp.pin.equals(body.get("password").getAsString())) {
            sp.wrongTries = 0;
            return null;
        }
        if (++sp.wrongTries >= MAX_TRIES) {
            sp.state = LOCKED;
            return "The second password is locked.";
        }
        return "Wrong second password (" + sp.wrongTries + "/" + MAX_TRIES + ").";
    }

    private static String newBackupCode(ToyRoutes.User user) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            code.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        BACKUP_CODES.put(code.toString(), user);
        return code.toString();
    }

    private static JsonObject answer(JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    @Override
    public void register(StandInServer server) {
        // Bolt routes: served by ToyRoutes under its path once this class is loaded.
    }
}
