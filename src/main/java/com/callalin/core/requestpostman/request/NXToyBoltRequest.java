/*
 * Builds requests for the Bolt server, whose base address is read from the application config when
 * the request is created. Bodies are turned into JSON and encrypted with encryptType, keyed by
 * cryptoKey or, when that is below 1, by the current session's npsn. setRequestHeader gathers
 * device and app values from the common preference controller into a payload, encrypts it with the
 * session npsn into the hex npparams header, and adds plain fields such as npsn, locale, uuids and
 * a hashed advertising id. The crypto types are read at call time, so set them before building the
 * body or headers.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

public class NXToyBoltRequest extends NXToyRequest 
{
    private static final String NPSN_HEADER_FIELD_NAME				= "npsn";
    private static final String NPPARAMS_HEADER_FIELD_NAME 			= "npparams";
    private static final String ACCEPT_LANGUAGE_HEADER_FIELD_NAME 	= "acceptLanguage";
    private static final String ACCEPT_COUNTRY_HEADER_FIELD_NAME 	= "acceptCountry";
    private static final String UUID_HEADER_FIELD_NAME 				= "uuid";
    private static final String UUID2_HEADER_FIELD_NAME 			= "uuid2";
    private static final String CHARSET_HEADER_FIELD_NAME 			= "charset";
    private static final String SDK_VERSION_HEADER_FIELD_NAME		= "sdkVer";
    private static final String OS_TYPE_HEADER_FIELD_NAME 			= "os";
    private static final String SERVICE_ID_HEADER_FIELD_NAME 		= "svcID";
    private static final String NPTOKEN_HEADER_FIELD_NAME 			= "npToken";
    private static final String APP_VERSION_CODE_HEADER_FILED_NAME 	= "appVersionNumber";
    private static final String CHARSET_HEADER_FIELD_VALUE 			= "utf-8";
    private static final String APP_ID_HEADER_FIELD_NAME 			= "appId";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME 	= "timeZone";
    private static final String ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME = "adid";
    private static final String MNC_HEADER_FIELD_NAME 				= "mnc";
    private static final String MCC_HEADER_FIELD_NAME 				= "mcc";
    private static final String MODEL_HEADER_FIELD_NAME 			= "model";
    private static final String CARRIER_NAME_HEADER_FIELD_NAME 		= "carrierName";
    private static final String GAID_HEADER_FIELD_NAME 				= "gaid";

    /**
     * HMAC key for hashing the advertising id into the gaid header; changing it changes every gaid
     * value sent.
     */
    private static final String GAID_ENCODING_KEY 					= "GAID_ENCODING_KEY_PLACEHOLDER";

    /**
     * Zero by default; any value below 1 makes setMessageBody use the session npsn instead, while
     * setRequestHeader never reads it.
     */
    protected long cryptoKey;
    protected NXToyCryptoType encryptType;
    protected NXToyCryptoType decryptType;

    public NXToyBoltRequest() 
    {
        // The base address is taken once here, so a later change of the Bolt environment does not
        // affect an existing request.
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt).getUrl());
        
        // NONE is the starting value for both directions until a caller sets another type.
        this.encryptType = NXToyCryptoType.NONE;
        this.decryptType = NXToyCryptoType.NONE;
    }

    /**
     * Encrypts the body as JSON; uses the session npsn as key when no crypto key is set.
     * @param body message body
     */
    protected void setMessageBody(Map<String, Object> body)
    {
        // Copied to a local so the npsn fallback does not overwrite the field; e.g. with cryptoKey
        // 0 and session npsn 123456, the body is encrypted with 123456 and getCryptoKey still
        // returns 0.
        long cryptoKey = this.cryptoKey;

        if (cryptoKey < 1) {
            cryptoKey = NXToySessionManager.getInstance().getSession().getNpsn();
        }

        // getBytes() uses the platform default charset to encode the JSON text before encryption.
        byte[] data = new NXCrypto().encrypt(NXJsonUtil.toJsonString(body).getBytes(), encryptType, cryptoKey);
        super.setMessageBody(data);

    }
    
    //getter & setter
    public NXToyCryptoType getDecryptType() {
        return decryptType;
    }
    public void setDecryptType(NXToyCryptoType decryptType) {
        this.decryptType = decryptType;
    }
    public void setEncryptType(NXToyCryptoType encryptType) {
        this.encryptType = encryptType;
    }
    
    public void setRequestHeader(NXToySession nxToySession)
    {
        // Null falls back to the manager's current session, which is how the no-argument overload
        // works.
        if (nxToySession == null) {
            nxToySession = NXToySessionManager.getInstance().getSession();
        }

        Map<String, String> requestHeaderMap = new HashMap<>();
        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();

        String npsnString = Long.toString(nxToySession.getNpsn());
        requestHeaderMap.put(NPSN_HEADER_FIELD_NAME, npsnString);

        /* Setting payload. */
        Map<String, Object> payloadField = new HashMap<>();
        // The SDK version is a fixed literal, not read from config.
        payloadField.put(SDK_VERSION_HEADER_FIELD_NAME, "1.5.28");
        payloadField.put(OS_TYPE_HEADER_FIELD_NAME, preferenceController.getOs());
        // The service id comes from the manager's current session, not from the session passed in,
        // so the two can differ when another session is given.
        payloadField.put(SERVICE_ID_HEADER_FIELD_NAME, NXToySessionManager.getInstance().getSession().getServiceId());
        payloadField.put(NPTOKEN_HEADER_FIELD_NAME, nxToySession.getNptoken());
        payloadField.put(APP_VERSION_CODE_HEADER_FILED_NAME, preferenceController.getAppVersionCode());
        payloadField.put(APP_ID_HEADER_FIELD_NAME, preferenceController.getAppId());
        payloadField.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
        payloadField.put(ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME, preferenceController.getAdvertisingId());
        payloadField.put(MNC_HEADER_FIELD_NAME, preferenceController.getMNC());
        payloadField.put(MCC_HEADER_FIELD_NAME, preferenceController.getMCC());
        payloadField.put(MODEL_HEADER_FIELD_NAME, preferenceController.getDeviceModel());
        payloadField.put(CARRIER_NAME_HEADER_FIELD_NAME, preferenceController.getCarrierName());

        String payloadJsonString1 = NXJsonUtil.toJsonString(payloadField);

        try {
            // The payload is keyed by the given session's npsn, not by cryptoKey. If encryption or
            // hex conversion throws, the error is logged and the npparams header is left out while
            // the remaining headers are still sent.
            byte[] encryptedBytes = new NXCrypto().encrypt(payloadJsonString1.getBytes(), encryptType, nxToySession.getNpsn());
            requestHeaderMap.put(NPPARAMS_HEADER_FIELD_NAME, NXByteUtil.bytesToHexString(encryptedBytes));
        } catch (Exception e) {
            ToyLog.e("Catch exception. message is " + e.getMessage());
            e.printStackTrace();
        }

        requestHeaderMap.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, preferenceController.getLocale());
        requestHeaderMap.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, preferenceController.getCountry());
        requestHeaderMap.put(UUID_HEADER_FIELD_NAME, preferenceController.getUUID());
        requestHeaderMap.put(UUID2_HEADER_FIELD_NAME, preferenceController.getUUID2());
        requestHeaderMap.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);

        /* GAID: HMAC-SHA256 hex of the advertising id, sent as-is if hashing fails or it is empty. */
        String advertisingId = preferenceController.getAdvertisingId();
        String gaidString = advertisingId;
        if (!advertisingId.isEmpty()) {
            try {
                gaidString = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, advertisingId);
            } catch (Exception e) {
                ToyLog.e("Catch exception. message is " + e.getMessage());
                e.printStackTrace();
            }
        }
        requestHeaderMap.put(GAID_HEADER_FIELD_NAME, gaidString);

        // The whole map is handed to putMessageHeader in one call after every field is filled.
        super.putMessageHeader(requestHeaderMap);
    }


    /**
     * Lets subclasses build headers from the current session.
     */
    protected void setRequestHeader()
    {
        setRequestHeader(null);
    }


    public long getCryptoKey()
    {
        return cryptoKey;
    }


    public void setCryptoKey(long cryptoKey)
    {
        this.cryptoKey = cryptoKey;
    }
}
