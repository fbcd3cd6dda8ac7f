/*
 * Holds the signed-in account state: identifiers and tokens, login type, linked platform ids, a
 * terms list and account profile fields. Getters are public while setters are package-private, so
 * only classes in this package change a session. copy() yields a separate snapshot, and toString()
 * renders the fields as JSON with email addresses masked and the external token hidden.
 */
package com.callalin.core.session;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NXToySession {
    private long npsn;
    private String nptoken;
    private String serviceId;
    private String umKey;
    private String emailAccountId;
    /**
     * Starts at the not-logged-in value, so a fresh session reports that type until setType runs.
     */
    private int type = NXToyLoginType.LoginTypeNotLogined.getValue();
    private String externalAuthId;
    private String externalAuthToken;
    private String npacode;


    private String gcId;
    private String gpgId;
    private String agcId;
    private String name;
    private String emailId;
    private List<NXToyTerm> loginTermsList;


    private long nexonSn;
    /**
     * Stays -1 until setNexonAuthLevel is called, which keeps an unset level apart from zero, the
     * default of the other numeric fields.
     */
    private int nexonAuthLevel = -1;
    private String nexonNickName;
    private String maskedEmailId;
    private String displayName;

    private long memberSNForAutoSignIn;
    /**
     * transient keeps this token out of Java serialization and, under default settings, out of
     * Gson output; copy() still carries it because it assigns fields directly.
     */
    private transient String sessionToken;

    /**
     * Neither temp map is copied by copy() or printed by toString(), so a copy starts with both of
     * them null.
     */
    private Map<Long, Map<String, Object>> tempUserLoginInfoForNpsn;
    private Map<String, Object> tempUserLoginInfo;

    public long getNpsn() {
        return npsn;
    }

    public String getNptoken() {
        return nptoken;
    }

    /**
     * This getter and the three below turn a null field into an empty string; for example, a
     * session that never received a key returns "" here, while the other String getters can return
     * null.
     */
    public String getUMKey() {
        return umKey == null ? "" : umKey;
    }

    public String getExternalAuthId() {
        return externalAuthId == null ? "" : externalAuthId;
    }

    public String getExternalAuthToken() {
        return externalAuthToken == null ? "" : externalAuthToken;
    }

    public String getNpaCode() {
        return npacode == null ? "" : npacode;
    }

    public int getType() {
        return type;
    }

    public String getGcId() {
        return gcId;
    }

    public String getGpgId() {
        return gpgId;
    }

    public String getAgcId() {
        return agcId;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so a caller editing it changes this session; copy() gives a
     * separate list.
     */
    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    public long getNexonSn() {
        return nexonSn;
    }

    public int getNexonAuthLevel() {
        return nexonAuthLevel;
    }

    public String getNexonNickName() {
        return nexonNickName;
    }

    /**
     * Package-private like every setter here, so code outside the session package can only read
     * this value.
     */
    void setNexonNickName(String nexonNickName) {
        this.nexonNickName = nexonNickName;
    }

    public String getMaskedEmailId() {
        return maskedEmailId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getMemberSNForAutoSignIn() {
        return memberSNForAutoSignIn;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * No setter validates its input; null and empty values are stored as given.
     */
    void setNPToken(String NPToken) {
        nptoken = NPToken;
    }

    void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    void setUMKey(String UMKey) {
        umKey = UMKey;
    }

    void setType(int type) {
        this.type = type;
    }

    void setExternalAuthId(String externalAuthId) {
        this.externalAuthId = externalAuthId;
    }

    void setExternalAuthToken(String externalAuthToken) {
        this.externalAuthToken = externalAuthToken;
    }

    void setNpaCode(String npa) {
        this.npacode = npa;
    }

    void setGcId(String gcId) {
        this.gcId = gcId;
    }

    void setGpgId(String gpgId) {
        this.gpgId = gpgId;
    }

    void setAgcId(String agcId) {
        this.agcId = agcId;
    }

    void setName(String name) {
        this.name = name;
    }

    void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    void setLoginTermsList(List<NXToyTerm> loginTermsList) {
        this.loginTermsList = loginTermsList;
    }

    void setNexonSn(long nexonSn) {
        this.nexonSn = nexonSn;
    }

    void setNexonAuthLevel(int nexonAuthLevel) {
        this.nexonAuthLevel = nexonAuthLevel;
    }

    void setMaskedEmailId(String maskedEmailId) {
        this.maskedEmailId = maskedEmailId;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void setMemberSNForAutoSignIn(long memberSN) {
        this.memberSNForAutoSignIn = memberSN;
    }

    void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * Every field except the two temp maps is carried over. Strings and primitives are assigned
     * directly, which is enough because they cannot change afterwards.
     */
    public NXToySession copy() {
        NXToySession copied = new NXToySession();
        copied.npsn = npsn;
        copied.nptoken = nptoken;
        copied.serviceId = serviceId;
        copied.umKey = umKey;
        copied.emailAccountId = emailAccountId;
        copied.type = type;
        copied.externalAuthId = externalAuthId;
        copied.externalAuthToken = externalAuthToken;
        copied.npacode = npacode;
        copied.gcId = gcId;
        copied.gpgId = gpgId;
        copied.agcId = agcId;
        copied.name = name;
        copied.emailId = emailId;
        // 약관 목록은 JSON 직렬화를 거쳐 깊은 복사
        if (loginTermsList != null) {
            // The TypeToken passes the generic element type, so the parsed items come back typed
            // as NXToyTerm; a null list is skipped and stays null in the copy.
            copied.loginTermsList = NXJsonUtil.fromObject(NXJsonUtil.toJsonString(loginTermsList), new TypeToken<List<NXToyTerm>>() {
            }.getType());
        }
        copied.nexonSn = nexonSn;
        copied.nexonAuthLevel = nexonAuthLevel;
        copied.nexonNickName = nexonNickName;
        copied.maskedEmailId = maskedEmailId;
        copied.displayName = displayName;
        copied.memberSNForAutoSignIn = memberSNForAutoSignIn;
        copied.sessionToken = sessionToken;
        return copied;
    }

    @Override
    public String toString() {
        // HashMap keeps no fixed key order, so field order in the JSON can differ between runs.
        Map<String, Object> sessionMap = new HashMap<>();

        sessionMap.put("npsn", npsn);
        sessionMap.put("nptoken", nptoken);
        sessionMap.put("serviceId", serviceId);
        sessionMap.put("umKey", umKey);
        // Only the two email fields go through getMaskedEmail; maskedEmailId is printed as stored.
        sessionMap.put("emailAccountId", NXStringUtil.getMaskedEmail(emailAccountId));
        sessionMap.put("type", type);
        sessionMap.put("externalAuthId", externalAuthId);
        // The external token always appears as the literal "hidden", whatever its value, null
        // included.
        sessionMap.put("externalAuthToken", "hidden");
        sessionMap.put("npacode", npacode);
        sessionMap.put("gcId", gcId);
        sessionMap.put("gpgId", gpgId);
        sessionMap.put("agcId", agcId);
        sessionMap.put("name", name);
        sessionMap.put("emailId", NXStringUtil.getMaskedEmail(emailId));
        sessionMap.put("loginTermsList", loginTermsList);
        sessionMap.put("nexonSn", nexonSn);
        sessionMap.put("nexonAuthLevel", nexonAuthLevel);
        sessionMap.put("nexonNickName", nexonNickName);
        sessionMap.put("maskedEmailId", maskedEmailId);
        sessionMap.put("displayName", displayName);
        sessionMap.put("memberSNForAutoSignIn", memberSNForAutoSignIn);
        sessionMap.put("sessionToken", sessionToken);

        return NXJsonUtil.toJsonString(sessionMap);
    }
}
