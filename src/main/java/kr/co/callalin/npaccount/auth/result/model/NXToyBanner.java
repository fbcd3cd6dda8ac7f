/*
 * Holds one banner's settings as public fields (image, landing targets, button text, optional
 * community link), with NXToyBannerLandType turning a stored int code into a landing kind.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

public class NXToyBanner extends NXClassInfo {
    public enum NXToyBannerLandType {
        OPEN_URL(0),
        META(1),
        NONE(2),
        WEB_VIEW(3),
        NOTICE(4),
        COMMUNITY(5);

        private final int value;
        private NXToyBannerLandType(int value) {
            this.value = value;
        }

        /**
         * Scans all constants for a matching code and falls back to NONE, so an unknown code such
         * as 9 never throws but lands on NONE (2).
         */
        public static NXToyBannerLandType valueOf(int value) {
            for(NXToyBannerLandType type : NXToyBannerLandType.values()) {
                if(type.value == value) {
                    return type;
                }
            }
            return NXToyBannerLandType.NONE;
        }
    }

    public int sn;
    public String imgURL;
    /**
     * A plain int; NXToyBannerLandType.valueOf(int) can turn it into a constant, with unknown
     * codes giving NONE.
     */
    public int landType;
    public int imgLandType;
    public String landURL;
    public String imgLandURL;
    public String landInfo;
    public String imgLandInfo;
    public String buttonText;
    public NXToyBannerCommunity community;

    /**
     * Not static, so each instance belongs to an enclosing NXToyBanner and must be created through
     * one.
     */
    public class NXToyBannerCommunity extends NXClassInfo {
        public long communityId;
        public long threadId;
        public List<String> country;
        public String alias;
    }
}
