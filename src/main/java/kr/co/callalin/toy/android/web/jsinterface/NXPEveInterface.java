/*
 * Bridges JavaScript in the dialog's web view to native code: each @JavascriptInterface method
 * reads native state (locale, session, device preferences, billing) or acts on the dialog. Most of
 * them answer by building a "javascript:callback('json')" string and handing it to the dialog's
 * evaluateJavascript. The dialog, the eve info and the locale manager are fixed at construction.
 * The product id list is the only mutable state: billingRequestProducts sets it and billingRestore
 * reuses it, so a restore sees the ids from the last product request. getName supplies the name
 * under which the page reaches these methods.
 */
package kr.co.callalin.toy.android.web.jsinterface;

import android.webkit.JavascriptInterface;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXPToyEveUserInfo;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.web.jsinterface.NXPWebJavascriptInterface;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eve.NXPEveLinkInfo;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;

public class NXPEveInterface implements NXPWebJavascriptInterface {
    /**
     * Returned by getName as the name the page uses to reach this interface.
     */
    private final String EVE_NAME = "toyEveJS";
    /**
     * Keys of the JSON objects returned to page callbacks; several of them are written only when
     * their value is present, as getUserInfo shows.
     */
    private final String EVE_COUNTRY = "country";
    private final String EVE_LOCALE = "locale";
    private final String EVE_TIME_ZONE = "timeZone";
    private final String EVE_NPSN = "npsn";
    private final String EVE_NPTOKEN = "np_token";
    private final String EVE_TOKEN = "eve_token";
    private final String EVE_PLAYER_ID = "playerID";
    private final String EVE_UUID = "uuid";
    private final String EVE_SERVICE_ID = "serviceID";
    private final String EVE_NXLOG_SERVICE_ID = "nxlogServiceID";
    private final String EVE_OS = "os";
    private final String EVE_APP_ID = "appID";
    private final String EVE_MODEL = "model";
    private final String EVE_MCC = "mcc";
    private final String EVE_MNC = "mnc";
    private final String EVE_ADID = "adid";
    private final String EVE_OPTIONAL = "optional";

    /**
     * Sent back by openLink as {"errorCode":n}, for a link that fails to parse, an unhandled link
     * type, or a missing required URL.
     */
    final private int EVE_CODE_LINK_PARSE_FAILED = 953001;
    final private int EVE_CODE_INVALID_LINK = 953002;
    final private int EVE_CODE_EMPTY_LINK_INFO_URL = 953003;
    private final NXPEveDialog currentDialog;
    private final NXPEveInfo nxpEveInfo;
    private final NXToyLocaleManager localeManager;

    /**
     * Null until billingRequestProducts runs; each later call replaces it, and billingRestore
     * passes whatever list is current.
     */
    private List<String> eveProductsId;

    /**
     * The locale manager comes from the application context of the dialog's activity, so the
     * dialog must already have an activity here.
     */
    public NXPEveInterface(NXPEveDialog eveDialog, NXPEveInfo nxpEveInfo) {
        this.currentDialog = eveDialog;
        this.nxpEveInfo = nxpEveInfo;
        this.localeManager = NXToyLocaleManager.getInstance(eveDialog.getActivity().getApplicationContext());
    }

    /**
     * Doubles each backslash so the JSON survives being placed inside the JavaScript string
     * literal: the escape \n in the JSON text becomes \\n, which the literal turns back into \n,
     * so the page still sees an escaped newline instead of a raw one.
     */
    private String replaceEscapeCharacter(String result){
        return (result.replace("\\", "\\\\"));
    }

    /**
     * Passes the result as a single-quoted string argument, not as an object: ("cb", "{}") gives
     * javascript:cb('{}'). No escaping is done here; getUserInfo, the billing callbacks and
     * openLink escape first, while getDisplayCutout, getCountry and getLocale do not.
     */
    private String makeJavaScript(String callbackFunction, String result){
        return "javascript:" + callbackFunction + "('" + result + "');";
    }

    /**
     * Serializes the dialog's display cutout data to JSON and returns it through the named
     * callback.
     */
    @JavascriptInterface
    public void getDisplayCutout(final String callbackFunction){
        ToyLog.d("[Eve] getDisplayCutout");
        String displayCutout = NXJsonUtil.toJsonString(currentDialog.getDisplayCutOut());
        String script = makeJavaScript(callbackFunction, displayCutout);
        currentDialog.evaluateJavascript(script);
    }

    /**
     * The page reports an error code as a string, and Integer.parseInt throws
     * NumberFormatException for non-numeric text. An empty message is replaced by localized text
     * before the alert is shown.
     */
    @JavascriptInterface
    public void callback(final String errorCodeString, String errorMessage) {
        ToyLog.d("[Eve] callback : " + errorCodeString + ", " + errorMessage);
        int errorCode = Integer.parseInt(errorCodeString);
        if(NXStringUtil.isNullOrEmpty(errorMessage)){
            errorMessage = localeManager.getString(R.string.npres_check_network);
            // The network message is the default; only an invalid placement id gets the
            // request-failed text.
            if (errorCode == NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode()) {
                errorMessage = localeManager.getString(R.string.npres_request_failed);
            }
        }

        NXPEveResult nxpEveResult = new NXPEveResult(errorCode, errorMessage);
        currentDialog.showAlertDialog(null, nxpEveResult, true);
    }

    /**
     * Parses the page's JSON into user info and stores it in the session manager, where
     * getUserInfo later reads its token and player id.
     */
    @JavascriptInterface
    public void saveEveUserInfo(String result) {
        ToyLog.d("[Eve] saveEveUserInfo : " + result);

        JsonObject paramMap = NXJsonUtil.fromJsonString(result);
        NXPToyEveUserInfo userInfo = NXJsonUtil.fromObject(paramMap, NXPToyEveUserInfo.class);
        NXToySessionManager.getInstance().setEveUserInfo(userInfo);
    }

    @JavascriptInterface
    public void dismissWebView(final String callbackFunction) {
        ToyLog.d("[Eve] dismissWebView");
        // The success result, with link type NONE, is recorded before the dismiss call, so it is
        // already set when the dialog closes.
        currentDialog.makeResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.NONE.getValue());
        currentDialog.dismiss();
    }

    /**
     * Answers with a single-key object, {"country": code}.
     */
    @JavascriptInterface
    public void getCountry(final String callbackFunction) {
        ToyLog.d("[Eve] getCountry");
        String country = localeManager.getCountry().getCountryCode();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put(EVE_COUNTRY, country);
        String jsonString = NXJsonUtil.toJsonString(paramMap);
        String script = makeJavaScript(callbackFunction, jsonString);
        currentDialog.evaluateJavascript(script);
    }

    @JavascriptInterface
    public void getLocale(final String callbackFunction) {
        ToyLog.d("[Eve] getLocale");
        // Converts the locale code to hyphen form, so "ko_KR" becomes "ko-KR".
        String locale = localeManager.getLocale().getLocaleCode().replace("_", "-");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put(EVE_LOCALE, locale);
        String jsonString = NXJsonUtil.toJsonString(paramMap);
        String script = makeJavaScript(callbackFunction, jsonString);
        currentDialog.evaluateJavascript(script);
    }

    /**
     * Gathers service, session, eve user and device data into one flat string map, serializes it,
     * escapes it and passes it to the callback.
     */
    @JavascriptInterface
    public void getUserInfo(final String callbackFunction) {
        ToyLog.d("[Eve] getUserInfo");

        JSONObject jsonObject = nxpEveInfo.getOptionalInfo();
        String timeZone = NXDateUtil.getCurrentTimeZoneOffset();

        NXPApplicationConfigManager applicationConfigManager = NXPApplicationConfigManager.getInstance();
        String serviceId = applicationConfigManager.getServiceId();
        String nxlogServiceId = applicationConfigManager.getAnalyticsServiceID();

        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        String npsn = String.valueOf(sessionManager.getSession().getNpsn());
        String nptoken = sessionManager.getSession().getNptoken();
        String token = sessionManager.getEveUserInfo().token;
        String playerId = sessionManager.getEveUserInfo().playerId;

        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();

        String uuid2 = preferenceController.getUUID2();
        String os = preferenceController.getOs();
        String appId = preferenceController.getAppId();
        String model = preferenceController.getDeviceModel();
        String mnc = preferenceController.getMNC();
        String mcc = preferenceController.getMCC();
        String adid = preferenceController.getAdvertisingId();

        // These eight keys are written on every call, whatever their values.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put(EVE_SERVICE_ID, serviceId);
        paramMap.put(EVE_UUID, uuid2);
        paramMap.put(EVE_APP_ID, appId);
        paramMap.put(EVE_TIME_ZONE, timeZone);
        paramMap.put(EVE_OS, os);
        paramMap.put(EVE_MODEL, model);
        paramMap.put(EVE_MCC, mcc);
        paramMap.put(EVE_MNC, mnc);

        // The analytics service id and the advertising id are added only when non-empty.
        if(NXStringUtil.isNotEmpty(nxlogServiceId)) { paramMap.put(EVE_NXLOG_SERVICE_ID, nxlogServiceId); }
        if(NXStringUtil.isNotEmpty(adid)) { paramMap.put(EVE_ADID, adid); }

        // The npsn and the np token are added as a pair when the session number is not "0" or the
        // token is not null, so one of them can be absent in practice while its key is still
        // written.
        if (!npsn.equals("0") || NXStringUtil.isNotNull(nptoken)) {
            paramMap.put(EVE_NPSN, npsn);
            paramMap.put(EVE_NPTOKEN, nptoken);
        }
        if (NXStringUtil.isNotNull(token)) { paramMap.put(EVE_TOKEN, token); }
        if (NXStringUtil.isNotNull(playerId)) { paramMap.put(EVE_PLAYER_ID, playerId); }
        // The optional info goes in as JSON text, so the page receives it as a string nested
        // inside the outer JSON, not as an object.
        if (jsonObject != null) { paramMap.put(EVE_OPTIONAL, jsonObject.toString()); }

        String result = NXJsonUtil.toJsonString(paramMap);
        String script = makeJavaScript(callbackFunction, replaceEscapeCharacter(result));
        currentDialog.evaluateJavascript(script);
    }

    /**
     * Keeps the requested ids for a later restore, then asks billing for the products and returns
     * the whole result object serialized to JSON.
     */
    @JavascriptInterface
    public void billingRequestProducts(final String[] eveProductsId, final String callbackFunction) {
        ToyLog.d("[Eve] billingRequestProducts");

        this.eveProductsId = Arrays.asList(eveProductsId);

        NXPBilling.getInstance().requestProductsInSerialTask(currentDialog.getActivity().getApplicationContext(), this.eveProductsId, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (currentDialog == null) {
                    ToyLog.d("eveDialog is null.");
                    return;
                }
                String resultString = NXJsonUtil.toJsonString(result);
                String script = makeJavaScript(callbackFunction, replaceEscapeCharacter(resultString));
                currentDialog.evaluateJavascript(script);
            }
        });
    }

    /**
     * Builds the payment from the eve info's meta, service payload and character id.
     */
    @JavascriptInterface
    public void billingPayment(final String productId, final String callbackFunction) {
        ToyLog.d("[Eve] billingPayment");

        final JSONObject meta = nxpEveInfo.getBillingMeta();
        final JSONObject servicePayload = nxpEveInfo.getBillingServicePayload();
        final NXPPaymentInfo paymentInfo = new NXPPaymentInfo(productId).setMeta(meta).setServicePayload(servicePayload).setCharacterId(nxpEveInfo.getCharacterID());

        NXPBilling.getInstance().paymentInSerialTask(currentDialog.getActivity(), paymentInfo, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // A not-consumed error starts a restore with the same meta, payload and callback,
                // so the page receives the restore result instead of the payment error. Every
                // other result goes back as is.
                if(result.errorCode == NXToyErrorCode.BILLING_ITEM_NOT_VENDOR_CONSUMED_ERR.getCode()) {
                    billingRestore(meta, servicePayload, callbackFunction);
                } else {
                    String resultString = NXJsonUtil.toJsonString(result);
                    String script = makeJavaScript(callbackFunction, replaceEscapeCharacter(resultString));
                    currentDialog.evaluateJavascript(script);
                }
            }
        });
    }

    public void billingRestore(final JSONObject meta, final JSONObject servicePayload, final String callbackFunction) {
        ToyLog.d("[Eve] billingRestore");
        final NXPRestoreInfo restoreInfo = new NXPRestoreInfo().setMeta(meta).setServicePayload(servicePayload).setCharacterId(nxpEveInfo.getCharacterID());
        NXPBilling.getInstance().restoreInSerialTask(currentDialog.getActivity(), restoreInfo, true, eveProductsId, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                String resultString = NXJsonUtil.toJsonString(result);
                String script = makeJavaScript(callbackFunction, replaceEscapeCharacter(resultString));
                currentDialog.evaluateJavascript(script);
            }
        });
    }

    /**
     * Parses the link JSON, checks its type and either asks the dialog to open it or returns an
     * error code to the callback.
     */
    @JavascriptInterface
    public void openLink(String eveLinkJsonString, String callbackFunction) {
        ToyLog.d("[Eve] openLink : " + eveLinkJsonString);

        NXPEveLinkInfo eveLinkInfo = null;

        // Any parse exception is reported to the page as the link-parse-failed code, and the
        // method returns without opening anything.
        try {
            eveLinkInfo = NXJsonUtil.fromObject(eveLinkJsonString, NXPEveLinkInfo.class);
            ToyLog.d("[Eve] eveBannerLink : " + eveLinkInfo.toString());
        } catch (Exception e) {
            ToyLog.d("Failed to parse eveLinkJsonString. Exception : " + e.toString());
            e.printStackTrace();

            String result = replaceEscapeCharacter(String.format("{\"errorCode\":%d}", EVE_CODE_LINK_PARSE_FAILED));
            String script = makeJavaScript(callbackFunction, result);
            currentDialog.evaluateJavascript(script);
            return;
        }

        final NXPEveLinkInfo linkInfo = eveLinkInfo;
        // Enum valueOf needs linkType to match a constant name exactly.
        final NXPEveLinkInfo.NXPEveLinkType type = NXPEveLinkInfo.NXPEveLinkType.valueOf(linkInfo.linkType);

        switch(type) {
            // These five types are handed to the dialog without a URL check.
            case META:
            case META_PURCHASED:
            case FORUM:
            case COMMUNITY:
            case URL_BROWSER:
                currentDialog.openLink(type, linkInfo);
                break;
            case URL_WEBVIEW:
            case URL_SCHEME:
            case URL_SCHEME_PURCHASED:
                // URL_WEBVIEW is checked on url, while the two scheme types are checked on
                // urlScheme; a null or empty value returns the empty-URL code instead of opening.
                final String url = (type.equals(NXPEveLinkInfo.NXPEveLinkType.URL_WEBVIEW)) ? linkInfo.url : linkInfo.urlScheme;
                if(NXStringUtil.isNullOrEmpty(url)) {
                    String result = replaceEscapeCharacter(String.format("{\"errorCode\":%d}", EVE_CODE_EMPTY_LINK_INFO_URL));
                    String script = makeJavaScript(callbackFunction, result);
                    currentDialog.evaluateJavascript(script);
                    return;
                }
                currentDialog.openLink(type, linkInfo);
                break;
            // Any other type, such as NONE, returns the invalid-link code.
            default:
                String result = replaceEscapeCharacter(String.format("{\"errorCode\":%d}", EVE_CODE_INVALID_LINK));
                String script = makeJavaScript(callbackFunction, result);
                currentDialog.evaluateJavascript(script);
        }
    }

    /**
     * Returns the fixed name "toyEveJS" that the page uses to reach these methods.
     */
    @Override
    public String getName() {
        return EVE_NAME;
    }

}
