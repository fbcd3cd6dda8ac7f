package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

/**
 * Answer of NXToyGetNPSNsRequest: for each member asked, in order, the user it is linked to (0:
 * none), and the linked ones' users by member id.
 */
public class NXToyNPSNsResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public Map<String, List<Long>> linkWithSNS;
        /**
         * Same order and length as the members asked; 0 marks a member linked to none.
         */
        public List<Long> npSNs;
    }
}
