package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The picture of a push (the extension's "thumbnail" URL).
 */
public class NXPNotificationBitmapImageInfo implements Parcelable {

    public String imgUrl;

    public NXPNotificationBitmapImageInfo(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Reads in the order writeToParcel writes, so a field added to one must go to the other at the
     * same place.
     */
    protected NXPNotificationBitmapImageInfo(Parcel in) {
        imgUrl = in.readString();
    }

    public static final Creator<NXPNotificationBitmapImageInfo> CREATOR = new Creator<NXPNotificationBitmapImageInfo>() {
        @Override
        public NXPNotificationBitmapImageInfo createFromParcel(Parcel in) {
            return new NXPNotificationBitmapImageInfo(in);
        }

        @Override
        public NXPNotificationBitmapImageInfo[] newArray(int size) {
            return new NXPNotificationBitmapImageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // imgUrl may be null; writeString carries null through, and readString gives null back.
        dest.writeString(imgUrl);
    }
}
