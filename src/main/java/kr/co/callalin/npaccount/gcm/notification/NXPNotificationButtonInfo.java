package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.callalin.core.util.NXJsonUtil;

/**
 * A button of a push (an entry of the extension's "buttons"): its label and what a tap does.
 */
public class NXPNotificationButtonInfo implements Parcelable {

    public String name;
    public NXPNotificationActionInfo actionInfo;
    /** The button's place in the push's "buttons" array. */
    public int index;

    /**
     * index must be the button's place in the array, because the action of the button's Intent
     * uses it to keep each button apart.
     */
    public NXPNotificationButtonInfo(JsonObject jsonObject, int index) {
        this.name = NXJsonUtil.getStringFromJsonObject(jsonObject, "name");
        this.actionInfo = new NXPNotificationActionInfo(jsonObject);
        this.index = index;
    }

    /**
     * Same order as writeToParcel: name, then actionInfo, then index.
     */
    protected NXPNotificationButtonInfo(Parcel in) {
        name = in.readString();
        // The class's own loader is given because the default loader may not find app classes.
        actionInfo = in.readParcelable(NXPNotificationActionInfo.class.getClassLoader());
        index = in.readInt();
    }

    public static final Creator<NXPNotificationButtonInfo> CREATOR = new Creator<NXPNotificationButtonInfo>() {
        @Override
        public NXPNotificationButtonInfo createFromParcel(Parcel in) {
            return new NXPNotificationButtonInfo(in);
        }

        @Override
        public NXPNotificationButtonInfo[] newArray(int size) {
            return new NXPNotificationButtonInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(actionInfo, flags);
        dest.writeInt(index);
    }
}
