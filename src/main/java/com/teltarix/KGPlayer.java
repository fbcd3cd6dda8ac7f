package com.teltarix;

import com.teltarix.core.PlatformApi;
import com.teltarix.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A player of the game on the platform: the platform's player id and the profile of the IDP
 * (the sign-in provider) the player signed in with.
 */
public class KGPlayer {

    private final String playerId;
    private final KGIdpProfile idpProfile;

    public KGPlayer(JSONObject json) {
        this.playerId = (String) json.get("playerId");
        // idpProfile must be present with a known idpCode, else construction throws; a Kakao code
        // gives a KGKakaoProfile.
        this.idpProfile = KGIdpProfile.create((JSONObject) json.get("idpProfile"));
    }

    public String getPlayerId() {
        return playerId;
    }

    public KGIdpProfile getIdpProfile() {
        return idpProfile;
    }

    /** The signed-in Kakao player's friends who play the game. */
    public static void loadFriendPlayers(KGResultCallback<List<KGPlayer>> callback) {
        PlatformApi.requestAsync("GET", "/v1/player/friends", null, true, new PlatformApi.Reader<List<KGPlayer>>() {
            @Override
            public List<KGPlayer> read(JSONObject json) {
                List<KGPlayer> players = new ArrayList<>();
                // Each entry must be a JSON object; an empty list gives an empty result.
                for (Object player : (List<?>) json.get("players")) {
                    players.add(new KGPlayer((JSONObject) player));
                }
                return players;
            }
        }, callback);
    }
}
