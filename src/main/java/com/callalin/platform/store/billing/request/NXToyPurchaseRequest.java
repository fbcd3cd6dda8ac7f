package com.callalin.platform.store.billing.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;
import com.callalin.platform.store.internal.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the store server to verify the vendor's receipt of a stamp and mark it purchased. It goes
 * to the store-verify server when the config names one, else to the store server.
 */
public class NXToyPurchaseRequest extends NXToyStoreRequest {

    public static final String PATH = "/stamp/purchase";

    public NXToyPurchaseRequest(String stampId, String purchaseData) {
        // A null or empty verify URL leaves the request's default server in place. Either way the
        // path set below is /stamp/purchase.
        String verifyUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.StoreVerify).getUrl();
        if (Utility.isNotEmpty(verifyUrl)) {
            setHttpURLWithoutPath(verifyUrl);
        }
        setHttpPath(PATH);
        setResultClass(NXToyPurchaseResult.class);

        Map<String, Object> body = new HashMap<>();
        // stampId names the stamp the issue request answered.
        body.put("stamp_id", stampId);
        body.put("purchase_data", purchaseData);
        setMessageBody(body);
    }
}
