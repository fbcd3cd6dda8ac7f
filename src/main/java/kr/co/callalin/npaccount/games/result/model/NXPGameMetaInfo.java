package kr.co.callalin.npaccount.games.result.model;

import java.util.Map;

/**
 * What the game tells about a user's character in a world (e.g. its level), as the game stored
 * it with NXPGames.setMetaInfo.
 */
public class NXPGameMetaInfo {
    public String worldId;
    public String characterId;
    /**
     * The game's own keys and values, as sent by setMetaInfo.
     */
    public Map<String, String> meta;
}
