package kr.co.callalin.npaccount.youtubereward.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The running YouTube reward events. event and each pdIds list start empty, not null.
 */
public class NXPGetYoutubeRewardEventInfosResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<NXYoutubeEvent> event = new ArrayList<>();
    }

    public static class NXYoutubeEvent {
        public List<String> pdIds = new ArrayList<>();
    }
}
