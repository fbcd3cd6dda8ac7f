/*
 * Holds the credentials for one sign-in attempt, keeping any password in a char array that
 * clearPasswordChars can wipe. Both the String and the char-array constructors end with a private
 * array: strings are converted and arrays are copied. copy() makes an independent duplicate with
 * its own array. UpdateBuilder works on such a copy, so the original stays unchanged while later
 * steps add the member SN. toString gives a JSON summary that hides the password and masks the
 * email.
 */
package com.callalin.platform.auth.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NXPProviderAuthenticationInfo {

    private int loginType;
    private String id;
    private String password;
    private String email;
    /**
     * Owned by this object; clearPasswordChars zeroes it and then drops it.
     */
    private char[] passwordChars;
    private String gcid;
    private String fbBizToken;
    private Integer withdrawExpiresIn;

    private String naverAccessToken;
    private String encryptedMemberSN;

    public NXPProviderAuthenticationInfo(int loginType, String id, String password) {
        this(loginType, id, password, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, String password, String email) {
        this(loginType, id, password, email, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, String password, String email, String fbBizToken) {
        this.loginType = loginType;
        this.id = id;
        this.email = email;
        this.fbBizToken = fbBizToken;
        // A null password leaves passwordChars null, as in the char[] constructors.
        if (password != null) {
            this.passwordChars = password.toCharArray();
        }
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] password) {
        this(loginType, id, password, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] password, String email) {
        this(loginType, id, password, email, null);
    }

    /**
     * The input array is copied, so the caller may wipe its own array without affecting this
     * object, and the reverse also holds.
     */
    public NXPProviderAuthenticationInfo(int loginType, String id, char[] password, String email, String fbBizToken) {
        this.loginType = loginType;
        this.id = id;
        if (password != null) {
            this.passwordChars = Arrays.copyOf(password, password.length);
        }
        this.email =  email;
        this.fbBizToken = fbBizToken;
    }

    public int getLoginType() {
        return loginType;
    }

    @NonNull
    public String getId() {
        return id;
    }

    /**
     * When password is blank, this returns the stored array itself rather than a copy, so
     * clearPasswordChars also zeroes the array a caller still holds.
     */
    @Nullable
    public char[] getPasswordChars() {
        if (NXStringUtil.isNotBlank(password)) {
            return password.toCharArray();
        }
        return passwordChars;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getFbBizToken() { return fbBizToken; }

    /**
     * Each char is overwritten with '\0' before the reference is dropped, so the secret does not
     * stay in this array; a second call does nothing.
     */
    public void clearPasswordChars() {
        if (passwordChars == null) {
            return;
        }

        Arrays.fill(passwordChars, '\0');
        passwordChars = null;
    }

    /**
     * @param withdrawExpiresIn 삭제 예약 정보
     */
    public void setWithdrawExpiresIn(Integer withdrawExpiresIn) {
        this.withdrawExpiresIn = withdrawExpiresIn;
    }

    public Integer getWithdrawExpiresIn() {
        return withdrawExpiresIn;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public String getGcid() {
        return gcid;
    }

    /** The member SN as the OTP check answered it (encrypted by the server), or null. */
    @Nullable
    public String getEncryptedMemberSN() {
        return encryptedMemberSN;
    }

    /**
     * A copy of the credentials with what a later step of the sign-in adds.
     */
    public static class UpdateBuilder {
        /**
         * Set in the constructor to a copy, so the setters never touch the object passed in; build
         * returns that same copy on every call.
         */
        private final NXPProviderAuthenticationInfo info;

        public UpdateBuilder(NXPProviderAuthenticationInfo info) {
            this.info = info.copy();
        }

        public UpdateBuilder setEncryptedMemberSN(String encryptedMemberSN) {
            info.encryptedMemberSN = encryptedMemberSN;
            return this;
        }

        public NXPProviderAuthenticationInfo build() {
            return info;
        }
    }

    /**
     * A non-empty password string takes priority over passwordChars. Either way the duplicate gets
     * a new array, so clearing one object's password leaves the other's intact. Fields set after
     * construction are copied over by hand below.
     */
    public NXPProviderAuthenticationInfo copy() {
        final char[] passwordCharsCopy;

        if (NXStringUtil.isNotEmpty(password)) {
            passwordCharsCopy = password.toCharArray();
        } else {
            if (passwordChars != null) {
                passwordCharsCopy = Arrays.copyOf(passwordChars, passwordChars.length);
            } else {
                passwordCharsCopy = null;
            }
        }

        NXPProviderAuthenticationInfo authenticationInfo = new NXPProviderAuthenticationInfo(loginType, id,
                passwordCharsCopy, email, fbBizToken);
        authenticationInfo.setWithdrawExpiresIn(withdrawExpiresIn);
        authenticationInfo.setGcid(gcid);
        authenticationInfo.encryptedMemberSN = encryptedMemberSN;
        return authenticationInfo;
    }

    @NonNull
    @Override
    public String toString() {
        // gcid and encryptedMemberSN are left out, and withdrawExpiresIn may appear as null.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("loginType", loginType);
        dataMap.put("id", id);
        dataMap.put("pw", "hidden");
        dataMap.put("email", NXStringUtil.getMaskedEmail(email));
        dataMap.put("fbBizToken", fbBizToken);
        dataMap.put("withdrawExpiresIn", withdrawExpiresIn);
        return NXJsonUtil.toJsonString(dataMap);
    }
}
