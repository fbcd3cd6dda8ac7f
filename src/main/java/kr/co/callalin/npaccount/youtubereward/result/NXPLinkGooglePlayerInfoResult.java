package kr.co.callalin.npaccount.youtubereward.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of linking: the display name of the linked Play Games player.
 */
public class NXPLinkGooglePlayerInfoResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String displayName;
    }
}
