package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a push shows in the tray (the extension's "contentType").
 */
public class NXPNotificationStyleInfo implements Parcelable {

    public enum StyleType {
        /**
         * These numbers are the push's contentType values and also go through the Parcel, so a
         * renumbering breaks both.
         */
        Normal(0),
        Image(1),
        Video(2),
        Banner(3),
        GIF(4);

        private final int type;

        StyleType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /** The style of the content type, or null for an unknown one. */
        public static StyleType of(int type) {
            for (StyleType styleType : values()) {
                if (styleType.type == type) {
                    return styleType;
                }
            }
            // An unknown number also reads back from a Parcel as null.
            return null;
        }
    }

    public StyleType styleType;

    public NXPNotificationStyleInfo(StyleType styleType) {
        this.styleType = styleType;
    }

    protected NXPNotificationStyleInfo(Parcel in) {
        styleType = StyleType.of(in.readInt());
    }

    public static final Creator<NXPNotificationStyleInfo> CREATOR = new Creator<NXPNotificationStyleInfo>() {
        @Override
        public NXPNotificationStyleInfo createFromParcel(Parcel in) {
            return new NXPNotificationStyleInfo(in);
        }

        @Override
        public NXPNotificationStyleInfo[] newArray(int size) {
            return new NXPNotificationStyleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // styleType must not be null here, or getType throws.
        dest.writeInt(styleType.getType());
    }
}
