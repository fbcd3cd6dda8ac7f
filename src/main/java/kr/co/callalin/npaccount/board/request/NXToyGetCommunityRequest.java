package kr.co.callalin.npaccount.board.request;

import android.net.Uri;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;

/**
 * Asks the community server for the game's community (its home layout and banners) in a country.
 */
public class NXToyGetCommunityRequest extends NXToyCommunityRequest {

    public static final String PATH = "/api/v1/community";

    public NXToyGetCommunityRequest(String clientId, String country) {
        setMethod(NXToyRequestMethod.GET);
        // Both values are encoded, so a client id with & or spaces cannot break the query; country
        // KR gives "&country=KR".
        setHttpPath(PATH + "?clientID=" + Uri.encode(clientId) + "&country=" + Uri.encode(country));
        setResultClass(NXToyGetCommunityResult.class);
    }
}
