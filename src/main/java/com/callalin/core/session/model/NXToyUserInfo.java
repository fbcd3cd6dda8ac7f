/*
 * Carries a user's profile as public fields, and copyFrom merges another instance into this one
 * field by field.
 */
package com.callalin.core.session.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXToyUserInfo extends NXClassInfo {
    public long npsn;
    public String subID;
    public String name;
    public String memID;
    public String pictureUrl;
    public String email;
    public int age_range_min;
    public int age_range_max;
    public int gender;
    public String birthDay;
    public String firstName;
    public String lastName;
    public String middleName;
    public int memType;
    public String gcid;
    public String gpgId;
    public String agcId;
    public String thirdPartyToken;
    public String fbBizToken;
    public String signUpCountry;

    /**
     * Every field declared here is copied. Numeric fields are always overwritten. Each string
     * field is replaced only when the source value is non-null, so a null in userInfo keeps this
     * object's current value. For example, copying a source whose email is null leaves this.email
     * unchanged while npsn and gender still change. A null userInfo throws NullPointerException at
     * the first read.
     */
    public void copyFrom(NXToyUserInfo userInfo) {
        this.memType = userInfo.memType;
        this.npsn = userInfo.npsn;
        // new String gives a separate String object holding the same characters.
        if (userInfo.subID != null)
            this.subID = new String(userInfo.subID);
        if (userInfo.pictureUrl != null)
            this.pictureUrl = new String(userInfo.pictureUrl);
        if (userInfo.name != null)
            this.name = new String(userInfo.name);
        if (userInfo.memID != null)
            this.memID = new String(userInfo.memID);
        this.age_range_max = userInfo.age_range_max;
        this.age_range_min = userInfo.age_range_min;
        if (userInfo.email != null)
            this.email = new String(userInfo.email);
        this.gender = userInfo.gender;
        if (userInfo.birthDay != null)
            this.birthDay = new String(userInfo.birthDay);
        if (userInfo.firstName != null)
            this.firstName = new String(userInfo.firstName);
        if (userInfo.middleName != null)
            this.middleName = new String(userInfo.middleName);
        if (userInfo.lastName != null)
            this.lastName = new String(userInfo.lastName);
        if (userInfo.gcid != null)
            this.gcid = new String(userInfo.gcid);
        if (userInfo.gpgId != null)
            this.gpgId = new String(userInfo.gpgId);
        if (userInfo.agcId != null)
            this.agcId = new String(userInfo.agcId);
        if (userInfo.thirdPartyToken != null)
            this.thirdPartyToken = new String(userInfo.thirdPartyToken);
        if (userInfo.fbBizToken != null)
            this.fbBizToken = new String(userInfo.fbBizToken);
        if (userInfo.signUpCountry != null)
            this.signUpCountry = new String(userInfo.signUpCountry);
    }
}
