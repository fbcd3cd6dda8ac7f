/*
 * Wraps a per-service SharedPreferences file named "NPACommon.<serviceId>" as a singleton and
 * offers typed getter and setter pairs for device identifiers, country and locale, terms and
 * policy versions, login-type lists, feature flags and cached server data. initialize(Context)
 * must run first. It opens the file, seeds uuid, country and locale when they are empty, copies
 * ANDROID_ID into uuid2, sets the device model and os fields in memory, and adds the file name to
 * a key set in the default preferences. Setters persist through getEditor() followed by commit(),
 * a synchronous write. Device model and os are held only in fields and are never saved.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.model.NXToyMaintenanceEnterToyResultInfo;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NXToyCommonPreferenceController {

    private static final String PREF_NAME = "NPACommon";
    public static final String KEY_SET_NAME = "NXPCommonPrefKeySetName";

    /**
     * Key for the RSA keypair creation method that was last used.
     */
    private static final String KEY_RSA_KEYPAIR_CREATION_METHOD = "nxp_rsa_cipher_method";
    /**
     * Static, but it reads the singleton's _preference directly, so initialize must have run
     * first.
     */
    @Nullable
    public static String getLastKeyPairCreationMethod(){
        return getInstance()._preference.getString(KEY_RSA_KEYPAIR_CREATION_METHOD, null);
    }
    /**
     * On SharedPreferences, putString with a null value removes the key, so passing null clears
     * the stored method.
     */
    public static void setLastKeyPairCreationMethod(@Nullable String method){
        getInstance().getEditor()
                .putString(KEY_RSA_KEYPAIR_CREATION_METHOD, method)
                .commit();
    }

    private static NXToyCommonPreferenceController instance;

    /**
     * The creation lock is NXToySessionManager.class, a different monitor from the one getEditor
     * and getUUID hold.
     */
    public static NXToyCommonPreferenceController getInstance() {
        if(instance == null) {
            synchronized (NXToySessionManager.class) {
                if(instance == null) {
                    instance = new NXToyCommonPreferenceController();
                }
            }
        }
        
        return instance;
    }

    private static NXPFinalizer finalizer;
    static {
        // When this finalizer's finalize() runs, the singleton reference is dropped. The next
        // getInstance then builds a new controller, which needs initialize again before use.
        finalizer = new NXPFinalizer() {
            @Override
            public void finalize() {
                instance = null;
            }
        };
    }

    private SharedPreferences _preference;

    private String androidID;
    private String deviceModel;
    private String os;

    private NXToyCommonPreferenceController() {
    }

    public SharedPreferences getPreference() {
        return _preference;
    }

    public void initialize(Context context) {
        // Each service id gets its own file: a service id of 1234 gives "NPACommon.1234".
        String prefName = PREF_NAME + "." + NXPApplicationConfigManager.getInstance().getServiceId();
        _preference = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // UUID setting
        String currUUID = _preference.getString("uuid", "");

        // A missing or empty uuid is replaced with a random one. The log below prints currUUID,
        // the value read before this step, and not the newly generated one.
        if (!NXStringUtil.isNotNull(currUUID)) {
            setUUID(UUID.randomUUID().toString());
        }

        ToyLog.d("Set uuid : " + currUUID);

        // Country setting
        if ("".equals(getCountry())) {
            // Seeded only while empty, so a country stored earlier survives later initialize
            // calls; a device locale of en_US stores "US".
            setCountry(Locale.getDefault().getCountry());
        }

        ToyLog.d("Set default country : " + getCountry());

        // Locale setting
        if ("".equals(getLocale())) {
            // Locale.toString() gives the language_COUNTRY form, for example "en_US".
            setLocale(Locale.getDefault().toString());
        }

        ToyLog.d("Set default locale : " + getLocale());

        //UUID2 setting
        setUUID2(androidID);

        //deviceModel setting
        deviceModel = Build.MODEL;
        // The OS code is fixed in memory on every initialize and is not written to the file.
        os = "A";

        // Record this preference name in the default preferences' key set
        SharedPreferences defaultPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        // The set returned by getStringSet must not be modified, so it is copied before prefName
        // is added. Because it is a set, running initialize again does not add the name twice.
        Set<String> keySet = new HashSet<String>(defaultPreferences.getStringSet(
                KEY_SET_NAME,
                new HashSet<String>()));

        keySet.add(prefName);

        defaultPreferences.edit()
                .putStringSet(KEY_SET_NAME, keySet)
                .apply();
    }

    public String getAndroidID() {
        return androidID;
    }

    /**
     * Every setter gets its editor here. The lock covers only creating the editor; the commit that
     * follows runs outside it.
     */
    private SharedPreferences.Editor getEditor() {
        synchronized (NXToyCommonPreferenceController.class) {
            return _preference.edit();
        }
    }

    public void removeAll() {
        // Wipes every key of this service's file, uuid included, so the next getUUID generates a
        // new one. The in-memory androidID, deviceModel and os are kept.
        getEditor().clear().commit();
    }

    public String getCustomerService() {
        return _preference.getString("customerService", "");
    }

    public void setCustomerService(String customerService) {
        getEditor().putString("customerService", customerService).commit();
    }

    public String getCountry() {
        return _preference.getString("country", "");
    }

    public void setCountry(String country) {
        getEditor().putString("country", country).commit();
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    @Deprecated
    public String getLanguage() {
        return _preference.getString("language", "");
    }

    @Deprecated
    public void setLanguage(String language) {
        getEditor().putString("language", language).commit();
    }

    public String getLocale() {
        return _preference.getString("locale", "");
    }

    public void setLocale(String locale) {
        getEditor().putString("locale", locale).commit();
    }

    public boolean getIsTermsOfAgree() {
        return _preference.getBoolean("isTermsOfAgree", false);
    }

    public void setIsTermsOfAgree(boolean isTermsOfAgree) {
        getEditor().putBoolean("isTermsOfAgree", isTermsOfAgree).commit();
    }

    public String getSaveTerms() {
        return _preference.getString("saveTerms", "");
    }

    public void setSaveTerms(String saveTerms) {
        getEditor().putString("saveTerms", saveTerms).commit();
    }

    /**
     * Each index has its own key: index 3 is stored under "banner_3".
     */
    public String getNotShowDateForBanner(int index) {
        return _preference.getString("banner_" + index, "");
    }

    public void setNotShowDateForBanner(int index, String date) {
        getEditor().putString("banner_" + index, date).commit();
    }

    public String getNotShowDateForShowToday(int index) {
        return _preference.getString("showtoday_" + index, "");
    }

    public void setNotShowDateForShowToday(int index, String date) {
        getEditor().putString("showtoday_" + index, date).commit();
    }

    public String getUUID() {
        // The read, generate and store steps all run under the class lock, so concurrent callers
        // that find no uuid end up with one shared value. setUUID takes the same lock again inside
        // getEditor, which Java allows.
        synchronized (NXToyCommonPreferenceController.class) {
            String uuid = _preference.getString("uuid", "");

            if (NXStringUtil.isNotNull(uuid)) {
                return uuid;
            }

            ToyLog.d("UUID not exist. get uuid from storage.");


            uuid = UUID.randomUUID().toString();
            ToyLog.d("MakeUUID : " + uuid);
            setUUID(uuid);

            return uuid;
        }
    }

    public void setUUID(String uuid) {
        getEditor().putString("uuid", uuid).commit();
    }

    public String getUUID2() {
        return _preference.getString("uuid2", "");
    }

    public void setUUID2(String uuid2) {
        getEditor().putString("uuid2", uuid2).commit();
    }

    public int getPushAgree() {
        return _preference.getInt("pushAgree", 0);
    }

    public void setPushAgree(int pushAgree) {
        getEditor().putInt("pushAgree", pushAgree).commit();
    }

    public String getServiceTitle() {
        return _preference.getString("serviceTitle", "");
    }

    public void setServiceTitle(String serviceTitle) {
        getEditor().putString("serviceTitle", serviceTitle).commit();
    }

    public String getLoginUIType() {
        return _preference.getString("loginUIType", "");
    }

    public void setLoginUIType(String loginUIType) {
        getEditor().putString("loginUIType", loginUIType).commit();
    }

    public int getNxkATL() {
        // -1 means no value was ever stored, or the last setNxkATL call got text that
        // NXStringUtil.isNotNull rejects.
        return _preference.getInt("nxkATL", -1);
    }

    public void setNxkATL(String nxkATL) {
        // "30" stores 30. Text that is not numeric makes Integer.parseInt throw
        // NumberFormatException before anything is written, and the old value stays.
        if (NXStringUtil.isNotNull(nxkATL)) {
            getEditor().putInt("nxkATL", Integer.parseInt(nxkATL)).commit();
        } else {
            getEditor().putInt("nxkATL", -1).commit();
        }
    }

    public String getServiceClientId() {
        return _preference.getString("serviceClientId", "");
    }

    public void setServiceClientId(String serviceClientId) {
        // A null id is ignored and the stored value is kept. An empty string is still written.
        if (serviceClientId != null) {
            getEditor().putString("serviceClientId", serviceClientId).commit();
        }
    }

    /**
     * The Eve pages' host (scheme and host, no trailing slash) that enterToy stores; empty when
     * none was given.
     */
    /** How often the YouTube reward dialog was shown (reset when the server allows it always). */
    public int getYoutubeRewardEventCount() {
        return _preference.getInt("youtubeRewardEventCount", 0);
    }

    public void setYoutubeRewardEventCount(int count) {
        getEditor().putInt("youtubeRewardEventCount", count).commit();
    }

    public String getEveDomain() {
        return _preference.getString("eveDomain", "");
    }

    public void setEveDomain(String eveDomain) {
        getEditor().putString("eveDomain", eveDomain).commit();
    }

    public String getUseMemberships() {
        return _preference.getString("useMemberships", "");
    }

    public void setUseMemberships(String useMemberships) {
        getEditor().putString("useMemberships", useMemberships).commit();
    }

    public String getEndingBanner() {
        return _preference.getString("endingBanner", "");
    }

    public void setEndingBanner(String endingBanner) {
        getEditor().putString("endingBanner", endingBanner).commit();
    }

    public String getAdditionalTermsAgree() {
        return _preference.getString("additionalTermsAgree", "");
    }

    public void setAdditionalTermsAgree(String additionalTermsAgree) {
        getEditor().putString("additionalTermsAgree", additionalTermsAgree).commit();
    }

    public void setBasePlate(String key, String data) {
        // Entries are kept per key under a prefix: key "main" is stored as "basePlate_main".
        getEditor().putString("basePlate_" + key, data).commit();
    }

    public String getBasePlate(String key) {
        return _preference.getString("basePlate_" + key, "");
    }

    public String getInitCountryFlag() {
        return _preference.getString("userCountry", "");
    }

    public void setInitCountryFlag(String initCountryFlag) {
        getEditor().putString("userCountry", initCountryFlag).commit();
    }

    public long getPhoneNumberSaveTime() {
        return _preference.getLong("phoneNumberSaveTime", 0);
    }

    public void setPhoneNumberSaveTime(long phoneNumberSaveTime) {
        getEditor().putLong("phoneNumberSaveTime", phoneNumberSaveTime).commit();
    }

    /** The game's Kakao connection options (NXPKakaoOptions as JSON). */
    public String getKakaoOptions() {
        return _preference.getString("kakaoOptions", "");
    }

    public void setKakaoOptions(String kakaoOptions) {
        getEditor().putString("kakaoOptions", kakaoOptions).commit();
    }

    public String getAdvertisingId() {
        return _preference.getString("advertisingId", "");
    }

    public void setAdvertisingId(String advertisingId) {
        getEditor().putString("advertisingId", advertisingId).commit();
    }

    public boolean getIsDebugMode() {
        return _preference.getBoolean("isDebugMode", false);
    }

    public void setIsDebugMode(boolean isDebugMode) {
        getEditor().putBoolean("isDebugMode", isDebugMode).commit();
    }

    public boolean getUseGCID() {
        return _preference.getBoolean("useGcid", false);
    }

    public void setUseGCID(boolean value) {
        getEditor().putBoolean("useGcid", value).commit();
    }

    public String getOptionUseMemberships() {
        // The default "[]" parses to an empty list, which makes getDefaultLoginTypeList fall back
        // to useMemberships.
        return _preference.getString("optionUseMemberships","[]");
    }

    public void setOptionUseMemberships(String useMemberships) {

        getEditor().putString("optionUseMemberships",useMemberships).commit();

    }

    public int getGoogleSignInInsteadOfGcidLogin() {
        return _preference.getInt("googleSignInInsteadOfGcidLogin", 0);
    }

    public void setGoogleSignInInsteadOfGcidLogin(int value) {
        getEditor().putInt("googleSignInInsteadOfGcidLogin", value).commit();
    }

    public int getUseNgsm() {
        return _preference.getInt("useNgsm", 0);
    }

    public void setUseNgsm(int value) {
        getEditor().putInt("useNgsm", value).commit();
    }

    public void setUseNexonCI(int value) {
        getEditor().putInt("useNexonCI", value).commit();
    }

    public int getUseNexonCI() {
        return _preference.getInt("useNexonCI", 1);
    }

    public List<Integer> getDefaultLoginTypeList(){
        // Falls back to useMemberships when optionUseMemberships is empty
        String optionStrUseMemberShip = getOptionUseMemberships();
        ToyLog.d("LoginTypeList. optionStrUseMembership : " + optionStrUseMemberShip);

        // The anonymous TypeToken subclass keeps the generic type ArrayList<Integer> at runtime so
        // the JSON parser knows the element type. With optionUseMemberships "[]" and
        // useMemberships "[1,9]", the result is [1, 9].
        Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
        List<Integer> useMembershipList = NXJsonUtil.fromObject(optionStrUseMemberShip,type);
        ToyLog.d("Using Membership List. useMembershipList : " + useMembershipList);

        // If both lists are empty, this can return null, so callers check for null before
        // calling contains on the result.
        if(useMembershipList == null || useMembershipList.size() < 1){
            String strUseMembership = getUseMemberships();
            if(NXStringUtil.isNotNull(strUseMembership)){
                useMembershipList = NXJsonUtil.fromObject(strUseMembership,type);
            }
        }

        return useMembershipList;
    }

    public String getPushPolicies() {
        return _preference.getString("nxpPushPolicies", "");
    }

    public void setPushPolicies(String value) {
        getEditor().putString("nxpPushPolicies", value).commit();
    }

    public int getTermsApiVer() {
        return _preference.getInt("termsApiVer", 1);
    }

    public void setTermsApiVer(int value) {
        getEditor().putInt("termsApiVer", value).commit();
    }

    public int getPolicyApiVer() {
        return _preference.getInt("policyApiVer", 1);
    }

    public void setPolicyApiVer(int value) {
        getEditor().putInt("policyApiVer", value).commit();
    }

    public boolean getHasPhoneNumberFlag(long curr_time) {
        // The key carries the given time, so each value of curr_time has its own flag: 1700 reads
        // "hasPhoneNumberFlag1700". An unstored flag reads as true.
        return _preference.getBoolean("hasPhoneNumberFlag" + String.valueOf(curr_time), true);
    }

    public void setHasPhoneNumberFlag(long curr_time, boolean hasPhoneNumber) {
        getEditor().putBoolean("hasPhoneNumberFlag" + String.valueOf(curr_time), hasPhoneNumber).commit();
    }

    public int getAppVersionCode() {
        return _preference.getInt("appVersionCode", -1);
    }

    public void setAppVersionCode(int appVersionCode) {
        getEditor().putInt("appVersionCode", appVersionCode).commit();
    }

    public String getAppId() {
        return _preference.getString("appId", "");
    }

    public void setAppId(String appId) {
        getEditor().putString("appId", appId).commit();
    }

    public boolean getIsInitializedHasPhoneNumberFlag() {
        return _preference.getBoolean("isInitializedHasPhoneNumberFlag", false);
    }

    public void setIsInitializedHasPhoneNumberFlag() {
        // Can only set the flag to true; only removeAll clears it again.
        getEditor().putBoolean("isInitializedHasPhoneNumberFlag", true).commit();
    }

    public void removeHasPhoneNumberFlag() {
        // Matches keys by prefix and removes each match with its own synchronous commit, so n
        // flags cost n writes. "isInitializedHasPhoneNumberFlag" does not start with the prefix
        // and is kept.
        Map<String, ?> all = _preference.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            if (key == null || key.isEmpty() == true) continue;
            if (key.startsWith("hasPhoneNumberFlag") == false) continue;

            _preference.edit().remove(key).commit();
        }
    }

    public String getMNC() {
        // The default here is the string "0", not an empty string as for most other keys.
        return _preference.getString("mnc", "0");
    }

    public void setMNC(String mnc) {
        getEditor().putString("mnc", mnc).commit();
    }

    public String getMCC() {
        return _preference.getString("mcc", "0");
    }

    public void setMCC(String mcc) {
        getEditor().putString("mcc", mcc).commit();
    }

    public String getOfferwall() {
        return _preference.getString("offerwall", "");
    }

    public void setOfferwall(String flag) {
        getEditor().putString("offerwall", flag).commit();
    }

    public String getGRBRating() {
        return _preference.getString("grbRating", "");
    }

    public void setGRBRating(String flag) {
        getEditor().putString("grbRating", flag).commit();
    }

    public NXToyMaintenanceEnterToyResultInfo getMaintenanceEnterToyResultInfo() {
        // The default "{}" means that when nothing is stored, an empty JSON object is parsed
        // instead of an absent value.
        String info = _preference.getString("NXToyMaintenanceEnterToyResultInfo", "{}");
        return NXJsonUtil.fromObject(info, NXToyMaintenanceEnterToyResultInfo.class);
    }

    public void setMaintenanceEnterToyResultInfo(NXToyMaintenanceEnterToyResultInfo info) {
        String str = NXJsonUtil.toJsonString(info);
        getEditor().putString("NXToyMaintenanceEnterToyResultInfo", str).commit();
    }

    public void removeMaintenanceEnterToyResultInfo() {
        getEditor().remove("NXToyMaintenanceEnterToyResultInfo").commit();
    }

    public boolean useTPA() {
        // Unlike the other boolean flags here, this one defaults to true.
        return _preference.getBoolean("useTPA", true);
    }

    public void setUseTPA(boolean value) {
        getEditor().putBoolean("useTPA", value).commit();
    }

    public boolean getUseGbKrpc() {
        return _preference.getBoolean("useGbKrpc", false);
    }

    public void setUseGbKrpc(boolean value){
        getEditor().putBoolean("useGbKrpc", value).commit();
    }

    public boolean getUseGbArena() {
        return _preference.getBoolean("useGbArena", false);
    }

    public void setUseGbArena(boolean value){
        getEditor().putBoolean("useGbArena", value).commit();
    }

    public boolean isAvailableGbKrpcEnvironment() {
        boolean useGbKrpc = getUseGbKrpc();
        List<Integer> defaultLoginTypeList = getDefaultLoginTypeList();
        // True only when the flag is set, a login-type list exists and that list contains the
        // LoginTypeNXCom value.
        return (useGbKrpc && defaultLoginTypeList != null && defaultLoginTypeList.contains(NXToyLoginType.LoginTypeNXCom.getValue()));
    }

    public boolean isAvailableGbArenaEnvironment() {
        boolean useGbArena = getUseGbArena();
        List<Integer> defaultLoginTypeList = getDefaultLoginTypeList();
        // Same check as isAvailableGbKrpcEnvironment, using the arena flag and the
        // LoginTypeNXArena value.
        return (useGbArena && defaultLoginTypeList != null && defaultLoginTypeList.contains(NXToyLoginType.LoginTypeNXArena.getValue()));
    }

    public String getCarrierName() {
        return _preference.getString("carrierName", "");
    }

    public void setCarrierName(String carrierName) {
        getEditor().putString("carrierName", carrierName).commit();
    }

    public boolean isFirstTimeAskingPermission(String permission) {
        // The null default tells "nothing ever saved" apart from an empty saved set; in both cases
        // every permission counts as first-time.
        Set<String> permissions = _preference.getStringSet("requestedPermissions", null);

        if (permissions == null) {
            return true;
        }

        return !permissions.contains(permission);
    }

    public void saveRequestedPermissions(String[] permissions) {
        // The stored set is copied before it is changed. Adding a permission that is already saved
        // leaves the set unchanged.
        Set<String> savedPermissions = new HashSet<String>(_preference.getStringSet("requestedPermissions", new HashSet<String>()));

        savedPermissions.addAll(Arrays.asList(permissions));

        getEditor().putStringSet("requestedPermissions", savedPermissions).commit();
    }

    public void setUseBanDialog(boolean useBanDialog) {
        getEditor().putBoolean("useBanDialog", useBanDialog).commit();
    }

    public boolean useBanDialog() {
        return _preference.getBoolean("useBanDialog", false);
    }

    /** The ids of the last session messages received, as a JSON array. */
    public String getCachedSessionMessage() {
        // The default "[]" is an empty JSON array, so a caller parsing it gets no ids before
        // anything has been cached.
        return _preference.getString("cachedSessionMessage", "[]");
    }

    public void cachingSessionMessage(String messageIds) {
        getEditor().putString("cachedSessionMessage", messageIds).commit();
    }

    // The service settings the enter-toy answer brings (NXPService).
    public void setUseGbNpsn(boolean value) {
        getEditor().putBoolean("useGbNpsn", value).commit();
    }

    public void setUseGbJppc(boolean value) {
        getEditor().putBoolean("useGbJppc", value).commit();
    }

    public void setNkMemberAccessCode(String nkMemberAccessCode) {
        getEditor().putString("nkMemberAccessCode", nkMemberAccessCode).commit();
    }

    public void setUserArenaRegion(String userArenaRegion) {
        getEditor().putString("userArenaRegion", userArenaRegion).commit();
    }

    @NonNull
    @Override
    public String toString() {
        // The three in-memory fields appear in the output only when preferences are unavailable.
        // Once initialize has run, every stored key is dumped instead, and androidID, deviceModel
        // and os are left out.
        Map<String, String> retMap = new LinkedHashMap<>();
        retMap.put("androidID", androidID);
        retMap.put("deviceModel", deviceModel);
        retMap.put("os", os);

        if (_preference != null && _preference.getAll() != null) {
            return NXJsonUtil.toJsonString(_preference.getAll());
        }

        return NXJsonUtil.toJsonString(retMap);
    }
}
