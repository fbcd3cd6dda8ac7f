package kr.co.callalin.npaccount.eve;

import com.callalin.core.util.NXJsonUtil;

/**
 * A link the Eve page asks to open (JSON from the page's openLink call).
 */
public class NXPEveLinkInfo {

    public enum NXPEveLinkType {
        NONE(0),
        META(1),
        META_PURCHASED(2),
        URL_WEBVIEW(3),
        URL_SCHEME(4),
        URL_SCHEME_PURCHASED(5),
        URL_BROWSER(6),
        FORUM(7),
        COMMUNITY(8);

        private final int value;

        NXPEveLinkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** NONE for a value the SDK does not know. */
        public static NXPEveLinkType valueOf(int value) {
            for (NXPEveLinkType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /**
     * Raw int from the page; map it with NXPEveLinkType.valueOf(int).
     */
    public int linkType;
    public String url;
    public String urlScheme;
    public String meta;
    public String pid;
    public long forumID;
    public long threadID;

    @Override
    public String toString() {
        // JSON of all fields, for logging the link as the page sent it.
        return NXJsonUtil.toJsonString(this);
    }
}
