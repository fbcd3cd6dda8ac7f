package com.teltarix;

import com.teltarix.core.CoreManager;
import com.teltarix.util.json.JSONObject;

/**
 * The player signed in on this device.
 */
public class KGLocalPlayer extends KGPlayer {

    private final String memberKey;

    public KGLocalPlayer(JSONObject json) {
        super(json);
        // Read from the top level of the player JSON, apart from the IDP profile that KGPlayer
        // reads.
        this.memberKey = (String) json.get("memberKey");
    }

    /** The signed-in player, or null. */
    public static KGLocalPlayer getCurrentPlayer() {
        return CoreManager.getInstance().getLocalPlayer();
    }

    public String getMemberKey() {
        return memberKey;
    }
}
