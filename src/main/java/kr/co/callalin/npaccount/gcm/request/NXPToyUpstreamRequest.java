package kr.co.callalin.npaccount.gcm.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * An "upstream" button's tap, posted (JSON) to the button's URL: which push and button, for whom.
 */
public class NXPToyUpstreamRequest extends NXToyRequest {

    public NXPToyUpstreamRequest(NXPNotificationButtonInfo buttonInfo, NXPNotificationMessage message) {
        setMethod(NXToyRequestMethod.POST);
        // The button's URL is the whole address, and no path is added to it.
        setHttpURLWithoutPath(buttonInfo.actionInfo.url);

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        putMessageHeader(header);

        Map<String, Object> body = new HashMap<>();
        body.put("pushId", message.pushId);
        body.put("svcId", message.svcId);
        body.put("npsn", message.npsn);
        // meta is sent as the push's raw meta string, not parsed.
        body.put("meta", message.metaString);
        body.put("actionName", buttonInfo.name);
        // Sent as UTF-8 JSON bytes, matching the Content-Type header above.
        setMessageBody(NXJsonUtil.toJsonString(body).getBytes(StandardCharsets.UTF_8));
        setResultClass(NXToyResult.class);
    }
}
