package com.callalin.core.util;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

/**
 * Error results of server calls, and the user-facing text of the errors the SDK itself finds.
 */
public class NXNetworkUtil {

    /**
     * A result of the given class (NXToyResult when it cannot be made) carrying the error.
     */
    public static NXToyResult makeErrorResult(int errorCode, String errorText, String errorDetail, Class<? extends NXToyResult> resultClass) {
        NXToyResult result;
        try {
            // newInstance needs an accessible no-argument constructor. A class without one, or an
            // abstract class, falls back to NXToyResult, so the caller still gets the error.
            result = resultClass != null ? resultClass.newInstance() : new NXToyResult();
        } catch (Exception e) {
            ToyLog.d("Cannot make " + resultClass + ", using NXToyResult. " + e);
            result = new NXToyResult();
        }
        // Set after construction, overwriting the success values a no-argument constructor leaves.
        result.errorCode = errorCode;
        result.errorText = errorText;
        result.errorDetail = errorDetail;
        return result;
    }

    /**
     * Replaces the error text of a network, server or parse error with its text in the locale
     * (e.g. "ko_KR"); texts of other codes, such as the server's own, stay.
     */
    public static void convertLocalizedText(String locale, NXToyResult result) {
        if (result == null) {
            return;
        }
        int resId = textOf(NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode));
        // 0 means the code has no local text, so the server's own wording is kept.
        if (resId != 0) {
            result.errorText = NXLocalizedString.getText(NXPApplicationManager.getInstance().getApplicationContext(), locale, resId);
        }
    }

    private static int textOf(NXToyErrorCode errorCode) {
        // Several codes share one text: the three network failures read as one network message,
        // and the listed parse errors as one response message.
        switch (errorCode) {
            case NETWORK_UNAVAILABLE:
            case NETWORK_CONNECTION_LOST:
            case INVALID_NETWORK:
                return R.string.nxp_error_network;
            case NETWORK_TIMEOUT:
                return R.string.nxp_error_timeout;
            case TOYSERVER_INTERNAL_SERVER_ERROR:
                return R.string.nxp_error_server;
            case PARSE_ERR1:
            case PARSE_ERR2:
            case PARSE_ERR3:
            case PARSE_ERR5:
                return R.string.nxp_error_response;
            default:
                return 0;
        }
    }
}
