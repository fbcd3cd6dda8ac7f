/*
 * Holds a community home page: its id, a layout type string, and two places that each hold lists
 * of threads and banners.
 */
package kr.co.callalin.npaccount.board.result.model;

import android.support.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;

import java.util.List;

public class NXToyCommunityHome {
    public enum NXToyCommunityHomeType {
        TYPE1,
        TYPE2,
        TYPE3,
        TYPE4;

        @Nullable
        public static NXToyCommunityHomeType valueOrNullOf(String type) {
            if (NXStringUtil.isNull(type)) {
                return null;
            }

            for (NXToyCommunityHomeType t : NXToyCommunityHomeType.values()) {
                if (type.equals(t.name())) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Static, so a place can be created without a home instance.
     */
    public static class NXToyCommunityHomePlace {
        public List<NXToyCommunityThread> threads;
        public List<NXToyCommunityBanner> banners;
    }

    public long communityId;
    /**
     * Stored as text; NXToyCommunityHomeType.valueOrNullOf turns it into a constant, or null if it
     * matches none.
     */
    public String communityHomeType;
    public NXToyCommunityHomePlace place1;
    public NXToyCommunityHomePlace place2;
}
