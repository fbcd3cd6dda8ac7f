package com.teltarix.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.teltarix.KGLocalPlayer;
import com.teltarix.KGResult;
import com.teltarix.promotion.share.ScreenShotDialog;
import com.teltarix.util.ResourceUtil;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JSONValue;

/**
 * The game-platform part's state: the game's Activity, the signed-in player and the platform's
 * access token. A player signs in with the open Kakao session (POST /v1/player/login). The last
 * player is kept, so that a start without the network still has the player: the platform then
 * runs in Kakao cache mode, and the calls that need Kakao try to reconnect first.
 */
public final class CoreManager {

    private static final String PREFERENCES = "kakao_game_sdk_core";
    private static final String KEY_PLAYER = "player";

    /**
     * Created lazily, under the class lock held by getInstance.
     */
    private static CoreManager instance;

    private Activity activity;
    private Context context;
    /**
     * volatile, because background sign-in tasks write these fields and the main thread reads
     * them.
     */
    private volatile KGLocalPlayer localPlayer;
    private volatile String accessToken;
    private volatile boolean kakaoCacheMode;
    private ScreenShotDialog captureDialog;

    private CoreManager() {}

    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    public void initialize(Activity activity) {
        // Must run before any sign-in or sign-out, since both use the context.
        this.activity = activity;
        // The application context outlives the Activity; preferences and resources are read
        // through it.
        this.context = activity.getApplicationContext();
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }

    public static String getResourceString(String name) {
        return ResourceUtil.getString(getInstance().context, name);
    }

    public boolean isAuthorized() {
        // Signed in means a player is held, whether it came from the server or from the cache.
        return localPlayer != null;
    }

    public KGLocalPlayer getLocalPlayer() {
        return localPlayer;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setLocalPlayer(KGLocalPlayer player, String accessToken) {
        this.localPlayer = player;
        this.accessToken = accessToken;
    }

    public boolean isKakaoCacheMode() {
        return kakaoCacheMode;
    }

    /** Blocking: signs the player in again now that the network may be back. */
    public boolean tryKakaoReConnect() {
        // Acts only in cache mode. A success clears cache mode; a failure leaves the cached player
        // and the mode as they were.
        return kakaoCacheMode && signInPlayer(false).isSuccess();
    }

    /**
     * Blocking: signs the Kakao session's player in to the platform. With mayUseCache, a start
     * that cannot reach the platform signs in the last player (Kakao cache mode).
     */
    public KGResult<Void> signInPlayer(boolean mayUseCache) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        KGResult<JSONObject> result = PlatformApi.request("POST", "/v1/player/login", null);
        if (result.isSuccess()) {
            // The whole login answer, access token included, is kept for a later start without
            // network.
            preferences.edit().putString(KEY_PLAYER, result.getContent().toJSONString()).apply();
            setPlayer(result.getContent());
            kakaoCacheMode = false;
            return KGResult.getSuccessResult();
        }
        String cached = preferences.getString(KEY_PLAYER, null);
        // Only a network failure may use the cache, so a server error such as 4010 never restores
        // the cached player.
        if (mayUseCache && result.getCode() == KGResult.NETWORK_FAILURE && cached != null) {
            setPlayer((JSONObject) JSONValue.parse(cached));
            kakaoCacheMode = true;
            return KGResult.getSuccessResult();
        }
        // On failure the player state is left unchanged.
        return KGResult.getResult(result);
    }

    public void signOutPlayer() {
        // Memory is cleared first, then the stored copy, so a later start cannot restore this
        // player.
        setLocalPlayer(null, null);
        kakaoCacheMode = false;
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(KEY_PLAYER).apply();
    }

    /** The capture dialog on screen now. */
    public void setCaptureDialog(ScreenShotDialog dialog) {
        this.captureDialog = dialog;
    }

    private void setPlayer(JSONObject player) {
        // The token comes from the player's JSON, so fresh and cached sign-ins set it the same
        // way.
        setLocalPlayer(new KGLocalPlayer(player), (String) player.get("accessToken"));
    }
}
