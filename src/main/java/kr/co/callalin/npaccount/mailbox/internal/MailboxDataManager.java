package kr.co.callalin.npaccount.mailbox.internal;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.mailbox.NXPMailboxListener;
import kr.co.callalin.npaccount.mailbox.NXPMailboxSettingListener;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

/**
 * The mailbox's calls to the push server; results come on the main thread.
 */
public class MailboxDataManager {

    public void queryMailbox(int serviceId, long npsn, String npToken, String characterId, MailboxQueryInfo queryInfo, NXPMailboxListener listener) {
        Map<String, Object> body = mailbox(serviceId, characterId);
        // With no query info the count sent is 0.
        body.put("count", queryInfo == null ? 0 : queryInfo.count);
        postMailboxRequest(new NXToyMailboxRequest(NXToyMailboxRequest.PATH_LIST, npsn, npToken, body, NXToyMailboxResult.class), listener);
    }

    public void queryNextMailbox(int serviceId, long npsn, String npToken, String characterId, String nextQueryKey, NXPMailboxListener listener) {
        Map<String, Object> body = mailbox(serviceId, characterId);
        // For the next page, nextKey is sent in place of count.
        body.put("nextKey", nextQueryKey);
        postMailboxRequest(new NXToyMailboxRequest(NXToyMailboxRequest.PATH_LIST, npsn, npToken, body, NXToyMailboxResult.class), listener);
    }

    public void getMailboxSettingInfo(String npToken, final NXPMailboxSettingListener listener) {
        // npsn is passed as 0 and the body is empty, so only the token goes with this call.
        NXToyMailboxRequest request = new NXToyMailboxRequest(NXToyMailboxRequest.PATH_SETTING, 0, npToken, new HashMap<String, Object>(), NXToyMailboxSettingResult.class);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The cast relies on the result class given to the request above.
                MailboxResultDispatchUtil.dispatchResult(listener, (NXToyMailboxSettingResult) result);
            }
        });
    }

    /**
     * The fields that both list queries send.
     */
    private Map<String, Object> mailbox(int serviceId, String characterId) {
        Map<String, Object> body = new HashMap<>();
        body.put("serviceId", serviceId);
        body.put("characterId", characterId);
        return body;
    }

    private void postMailboxRequest(NXToyMailboxRequest request, final NXPMailboxListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The cast holds because postMailboxRequest is only called with requests that have
                // NXToyMailboxResult as their result class.
                MailboxResultDispatchUtil.dispatchResult(listener, (NXToyMailboxResult) result);
            }
        });
    }
}
