/*
 * Holds string constants for the server package: one HTTP header name with its JSON UTF-8 value,
 * and many short key names for app and user identifiers, device and network details, tokens,
 * paging and sharing. The class has no state and no methods, and every member is a public static
 * final String. Because these are compile-time constants, Java copies each value into the classes
 * that use it, so changing a value means recompiling those classes too.
 */
package com.teltarix.server;

/**
 * The annotation only changes compiler and IDE warnings and has no effect at runtime.
 */
@SuppressWarnings("unused")
public class ServerConstants {

    /**
     * This is the header name, and the next constant is its value; they are meant to be used
     * together as one header pair.
     */
    public static final String CONTENT_TYPE                 = "Content-Type";
    public static final String CONTENT_TYPE_VALUE_JSON_UTF8 = "application/json;charset=UTF-8";


    /**
     * From here on, the string value, not the field name, is what a map or payload keyed by these
     * constants sees. Several differ, for example APP_VERSION is "appVer" and OS_TYPE is "os", so
     * search by the string when tracing a key.
     */
    public static final String APPGROUP_ID                  = "appGroupId";
    public static final String APP_ID                       = "appId";
    public static final String APP_SECRET                   = "appSecret";
    public static final String USER_ID                      = "userId";
    public static final String PLAYER_ID                    = "playerId";

    public static final String APP_VERSION                  = "appVer";
    public static final String SDK_VERSION                  = "sdkVer";
    public static final String OS_VERSION                   = "osVer";
    public static final String OS_TYPE                      = "os";
    public static final String USER_AGENT                   = "userAgent";
    public static final String MARKET                       = "market";
    public static final String DEVICE_MODEL                 = "deviceModel";
    public static final String NETWORK_TYPE                 = "network";
    public static final String TELECOM                      = "telecom";
    public static final String COUNTRY                      = "country";
    public static final String USIM_COUNTRY                 = "usimCountry";
    public static final String MCC                          = "mcc";
    public static final String MNC                          = "mnc";
    public static final String LANGUAGE                     = "lang";
    public static final String TIMEZONE_OFFSET              = "timezoneOffset";
    public static final String DEVICE_ID                    = "deviceId";
    public static final String DEVICE_GUID                  = "deviceGuid";
    /**
     * This and PRE_SERIAL_NUMBER hold the "previous" counterparts of DEVICE_ID and SERIAL_NUMBER
     * as separate keys.
     */
    public static final String PRE_DEVICE_ID                = "previousDeviceId";
    public static final String SERIAL_NUMBER                = "serialNo";
    public static final String PRE_SERIAL_NUMBER            = "previousSerialNo";
    public static final String ADID                         = "adid";
    public static final String DEVICE_APP_KEY               = "deviceAppKey";
    public static final String WHITEKEY                     = "whiteKey";
    public static final String HOST_KEY                     = "hostKey";
    public static final String SEQ                          = "seq";
    public static final String RETRY_NO                     = "retryNo";
    public static final String REQUESTED_BY                 = "requestedBy";
    public static final String REG_TIME                     = "regTime";
    /**
     * Unlike its neighbours, this value is all upper case, and string keys match case-sensitively.
     */
    public static final String DLS                          = "DLS";
    public static final String ZRT_EXPIRY_TIME              = "zrtExpiryTime";
    public static final String ZAT_EXPIRY_TIME              = "zatExpiryTime";
    /**
     * The field name and the value differ here: IS_REGISTERED maps to "onlyRegistered".
     */
    public static final String IS_REGISTERED                = "onlyRegistered";

    public static final String ANDROID_SDK                  = "android";
    public static final String CODE                         = "code";
    public static final String CAUSE                        = "cause";

    /**
     * These stored-token keys are distinct from ACCESS_TOKEN and REFRESH_TOKEN below, so the two
     * pairs never collide in one map.
     */
    public static final String STORED_ACCESS_TOKEN          = "appleSIWAAccessToken";
    public static final String STORED_REFRESH_TOKEN         = "appleSIWARefreshToken";


    public static final String ANDROID_ID                   = "androidId";

    /**
     * Paging keys: limit and offset bound a slice of results, and fields names which attributes to
     * return.
     */
    public static final String LIMIT                        = "limit";
    public static final String OFFSET                       = "offset";
    public static final String FIELDS                       = "fields";

    /**
     * "zat" and ZRT's "zrt" are separate keys from ZAT_EXPIRY_TIME and ZRT_EXPIRY_TIME above,
     * which use longer strings.
     */
    public static final String ZAT                          = "zat";

    public static final String ACCESS_TOKEN                 = "accessToken";
    public static final String REFRESH_TOKEN                = "refreshToken";


    public static final String IDP_ID                       = "idpId";
    public static final String IDP_CODE                     = "idpCode";
    public static final String IDP_LOGIN_TYPE               = "idpLoginType";
    public static final String REDIRECT_URI                 = "redirectUri";

    public static final String PLAYER                       = "player";
    public static final String ZRT                          = "zrt";


    public static final String AUTH_TOKEN                   = "authToken";


    public static final String POP_UP_TYPE                  = "popupType";

    public static final String INVITATION_EVENT_ID          = "invitationEventId";
    public static final String SHARE_TYPE                   = "shareType";
    /**
     * The field name and the value are spelled differently, so search for both when renaming.
     */
    public static final String RECMMENDED_LIMIT             = "recommendLimit";

}
