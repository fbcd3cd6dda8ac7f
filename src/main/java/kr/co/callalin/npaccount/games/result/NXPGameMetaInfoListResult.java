package kr.co.callalin.npaccount.games.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;

/**
 * The game meta info of users, by npsn.
 */
public class NXPGameMetaInfoListResult extends NXToyResult {

    /**
     * Starts non-null, so callers can read result.contents without first checking result; contents
     * stays null until it is filled.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * Keyed by npsn, each key holding that user's list of infos.
         */
        public Map<String, List<NXPGameMetaInfo>> contents;
    }

    public NXPGameMetaInfoListResult() {
    }

    public NXPGameMetaInfoListResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPGameMetaInfoListResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
