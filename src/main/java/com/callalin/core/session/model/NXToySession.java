/*
 * Holds the state of one session: member numbers, tokens, service and account identifiers,
 * external provider ids, the login type, agreed terms and a pending provider authentication.
 * Callers fill it through the setters and read it through the getters. Three getters turn a null
 * into an empty string, while the rest return the field as stored. copy() builds a separate
 * session from the current one. toString() renders it as JSON, with email fields masked and the
 * external token replaced by a fixed word.
 */
package com.callalin.core.session.model;

import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class present to NXToy sessions.
 */
public class NXToySession {

    private long nexonSn; //Nexon.com serial number (issued on each Nexon ID basis)
    private String npacode;
    /**
     * Starts at the not-logged-in value of NXToyLoginType, so a new session reads as not logged in
     * until setType is called; copy() carries the current value across.
     */
    private int type = NXToyLoginType.LoginTypeNotLogined.getValue();
    private String gcId;
    private String gpgId;
    private String agcId;
    private String externalAuthToken;
    private String externalAuthId;
    private long npsn;
    private String emailAccountId;
    private String nptoken;
    private String serviceId;
    private String umKey;
    private String name;
    private String emailId;
    private List<NXToyTerm> loginTermsList;

    /**
     * Neither map is touched by copy() or toString(), so a copied session starts with both maps
     * null.
     */
    private Map<String, Object> tempUserLoginInfo;
    private Map<Long, Map<String, Object>> tempUserLoginInfoForNpsn;

    public long getNpsn() {
        return npsn;
    }

    public String getNptoken() {
        return nptoken;
    }

    public String getServiceId() {
        return serviceId;
    }

    /** The member number the sign-in keeps for signing in again (0 when none); the OTP check reads it. */
    private long memberSNForAutoSignIn;

    public long getMemberSNForAutoSignIn() {
        return memberSNForAutoSignIn;
    }

    public void setMemberSNForAutoSignIn(long memberSN) {
        this.memberSNForAutoSignIn = memberSN;
    }

    /**
     * 사업자계정 하에 유저의 구분 키
     *
     * @return NXToyAccount 객체의 계정 키 값
     */
    public String getAccountId() {
        // Reads the same field that setAccountId writes and that toString prints only after
        // getMaskedEmail.
        return emailAccountId;
    }


    public int getType() {
        return type;
    }


    /**
     * 기존의 저장 되어있던 nptoken값을 재설정한다.
     *
     * @param token NPToken 값
     */
    public void setNPToken(String token) {
        nptoken = token;
    }


    /**
     * 기존의 저장 되어 있던 npsn 값을 재설정한다.
     *
     * @param _npsn npsn 값
     */
    public void setNpsn(long _npsn) {
        npsn = _npsn;
    }


    /**
     * 기존의 저장 되어 있던 umkey 값을 재설정한다.
     *
     * @param key umKey 값
     */
    public void setUMKey(String key) {
        umKey = key;
    }


    public String getUMKey() {
        return umKey;
    }


    public void setAccountId(String accountId) {
        emailAccountId = accountId;
    }


    public void setType(int type) {
        this.type = type;
    }


    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }


    public void setExternalAuthId(String externalAuthId) {
        this.externalAuthId = externalAuthId;
    }

    public String getExternalAuthId() {
        // A null field comes back as an empty string, so setting null and reading it back gives ""
        // and callers need no null check.
        if (externalAuthId == null) {
            return "";
        }
        return externalAuthId;
    }

    public void setExternalAuthToken(String externalAuthToken) {
        this.externalAuthToken = externalAuthToken;
    }

    public String getExternalAuthToken() {
        if (externalAuthToken == null) {
            return "";
        }
        return externalAuthToken;
    }

    /**
     * Creates a new session and copies every field except the two temp login maps, including
     * memberSNForAutoSignIn and the Nexon fields. Strings and numbers are assigned directly. The
     * terms list is rebuilt through JSON, so edits to the copy's list do not reach this session's
     * list, and the pending info goes through its own copy().
     */
    public NXToySession copy() {
        NXToySession newObj = new NXToySession();
        newObj.npsn = this.npsn;
        newObj.nptoken = this.nptoken;
        newObj.serviceId = this.serviceId;
        newObj.umKey = this.umKey;
        newObj.emailAccountId = this.emailAccountId;
        newObj.type = this.type;
        newObj.externalAuthId = this.externalAuthId;
        newObj.externalAuthToken = this.externalAuthToken;
        newObj.npacode = this.npacode;
        newObj.gcId = this.gcId;
        newObj.gpgId = this.gpgId;
        newObj.agcId = this.agcId;
        newObj.name = this.name;
        newObj.emailId = this.emailId;

        // deep copy of the terms list through a JSON round trip
        if (this.loginTermsList != null) {
            // The anonymous TypeToken subclass keeps the generic argument at runtime, so
            // Gson-style parsing builds NXToyTerm elements rather than plain maps.
            Type listType = new TypeToken<List<NXToyTerm>>() {
            }.getType();
            newObj.loginTermsList = NXJsonUtil.fromObject(NXJsonUtil.toJsonString(this.loginTermsList), listType);
        }

        newObj.nexonSn = this.nexonSn;
        newObj.nexonAuthLevel = this.nexonAuthLevel;
        newObj.nexonNickName = this.nexonNickName;
        newObj.memberSNForAutoSignIn = this.memberSNForAutoSignIn;

        // A null pending info stays null; otherwise the copy gets whatever the info's own copy()
        // returns.
        if (this.pendingAuthInfo != null) {
            newObj.pendingAuthInfo = this.pendingAuthInfo.copy();
        }

        return newObj;
    }

    @Nullable
    private NXPProviderAuthenticationInfo pendingAuthInfo;

    public void setPendingAuthInfo(@Nullable NXPProviderAuthenticationInfo pendingAuthInfo) {
        this.pendingAuthInfo = pendingAuthInfo;
    }

    @Nullable
    public NXPProviderAuthenticationInfo getPendingAuthInfo() {
        return pendingAuthInfo;
    }

    public String getNpaCode() {
        // Same null-to-empty rule as the external id and token getters.
        if (npacode == null) {
            return "";
        }

        return npacode;
    }

    public void setNpaCode(String npacode) {
        this.npacode = npacode;
    }

    public void setGcId(String gcId) {
        this.gcId = gcId;
    }

    public String getGcId() {
        return gcId;
    }

    public void setGpgId(String gpgId) {
        this.gpgId = gpgId;
    }

    public String getGpgId() {
        return gpgId;
    }

    public void setAgcId(String agcId) {
        this.agcId = agcId;
    }

    public String getAgcId() {
        return agcId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getName() {
        return name;
    }

    public void setLoginTermsList(List<NXToyTerm> loginTermsList) {
        this.loginTermsList = loginTermsList;
    }

    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    public long getNexonSn() {
        return nexonSn;
    }

    public void setNexonSn(long nexonSn) {
        this.nexonSn = nexonSn;
    }


    /**
     * Starts at -1, which a fresh session and its toString() report until setNexonAuthLevel runs.
     */
    private int nexonAuthLevel = -1;

    public int getNexonAuthLevel() {
        return nexonAuthLevel;
    }

    public void setNexonAuthLevel(int nexonAuthLevel) {
        this.nexonAuthLevel = nexonAuthLevel;
    }

    private String nexonNickName;

    public String getNexonNickName() {
        return nexonNickName;
    }

    public void setNexonNickName(String nexonNickName) {
        this.nexonNickName = nexonNickName;
    }

    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so the JSON keys come out in the order they are put
        // below.
        Map<String, Object> object = new LinkedHashMap<String, Object>();

        // pendingAuthInfo, memberSNForAutoSignIn and the temp maps are left out of this output.
        object.put("npsn", npsn);
        object.put("nptoken", nptoken);
        object.put("serviceId", serviceId);
        object.put("umKey", umKey);
        // Both email fields go through getMaskedEmail, and the external token is printed as the
        // literal "hidden", so those three values never appear as stored.
        object.put("emailAccountId", NXStringUtil.getMaskedEmail(emailAccountId));
        object.put("type", type);

        object.put("externalAuthId", externalAuthId);
        object.put("externalAuthToken", "hidden");

        object.put("npacode", npacode);
        object.put("gcId", gcId);
        object.put("gpgId", gpgId);
        object.put("agcId", agcId);

        object.put("name", name);
        object.put("emailId", NXStringUtil.getMaskedEmail(emailId));
        object.put("loginTermsList", loginTermsList);

        object.put("nexonSn", nexonSn);
        object.put("nexonAuthLevel", nexonAuthLevel);
        object.put("nexonNickName", nexonNickName);

        return NXJsonUtil.toJsonString(object);
    }

}
