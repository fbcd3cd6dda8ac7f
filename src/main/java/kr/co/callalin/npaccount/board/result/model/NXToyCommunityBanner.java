/*
 * Holds one community banner's images, link and display period as public fields, with
 * NXToyCommunityBannerLinkType turning the linkType string into a constant.
 */
package kr.co.callalin.npaccount.board.result.model;

import android.support.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;

public class NXToyCommunityBanner {
    public enum NXToyCommunityBannerLinkType {
        WEB_LINK,
        THREAD,
        BOARD,
        META,
        NONE;

        @Nullable
        public static NXToyCommunityBannerLinkType valueOrNullOf(String type) {
            if (NXStringUtil.isNull(type)) {
                return null;
            }

            for (NXToyCommunityBannerLinkType t : NXToyCommunityBannerLinkType.values()) {
                if (type.equals(t.name())) {
                    return t;
                }
            }
            return null;
        }
    }

    public String horizontalImageUrl;
    public long bannerId;
    public String exposureType;
    public String verticalImageUrl;
    public String linkType;
    public String linkValue;
    public String title;
    public String startDate;
    public String endDate;
}
