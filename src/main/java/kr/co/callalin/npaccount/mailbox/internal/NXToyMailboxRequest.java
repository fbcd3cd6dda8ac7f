package kr.co.callalin.npaccount.mailbox.internal;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A request to the push server's mailbox for a player (JSON body).
 */
class NXToyMailboxRequest extends NXToyPushRequest {
    static final String PATH_LIST = "/mailbox/list";
    static final String PATH_EVENT = "/mailbox/event";
    static final String PATH_SETTING = "/mailbox/setting";

    NXToyMailboxRequest(String path, long npsn, String npToken, Map<String, Object> body, Class<? extends NXToyResult> resultClass) {
        setMethod(NXToyRequestMethod.POST);
        setHttpPath(path);
        // Every mailbox path is asked for the player that npsn and npToken name.
        setUserHeader(npsn, npToken);
        // The map goes out as JSON in UTF-8 bytes; resultClass decides what the answer is parsed
        // into.
        setMessageBody(NXJsonUtil.toJsonString(body).getBytes(StandardCharsets.UTF_8));
        setResultClass(resultClass);
    }
}
