/*
 * Holds what a notification tap should do: an action kind, a category and a target URL. It can be
 * built directly from an action, from a push JSON payload, or from a Parcel. The JSON constructor
 * decodes the action code, then takes from the nested "urls" object the one URL field that suits
 * that action; for deep and app links it also goes by the configured store. The Parcel constructor
 * and writeToParcel carry the same three fields in the same order, storing both enums as their
 * integer codes.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXJsonUtil;

public class NXPNotificationActionInfo implements Parcelable {

    public enum Action {
        WebLink(0),
        DeepLink(1),
        AppLink(2),
        AppLaunch(3),
        Upstream(4),

        Video(-2),
        NotDefined(-1);

        /**
         * Searches all constants by code, so an unknown code such as 7 maps to NotDefined, while
         * -2 maps to Video.
         */
        public static Action of(int value) {
            for (Action action : Action.values()) {
                if (action.getValue() == value) {
                    return action;
                }
            }
            return NotDefined;
        }

        private final int value;

        Action(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ActionType {
        MAIL(0),
        AUCTION(1),
        SHOP(2),
        NOTI(3),
        COMMUNITY(4),
        CUSTOMER_CENTER(5),
        ETC(6),
        NotDefined(-1),;

        /**
         * Works like Action.of: a code outside 0 to 6 and other than -1 yields NotDefined, so this
         * lookup never returns null.
         */
        public static ActionType of(int type) {
            for (ActionType actionType : ActionType.values()) {
                if (actionType.getType() == type) {

                    return actionType;
                }
            }
            return NotDefined;
        }

        private final int type;

        ActionType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public Action action;
    public ActionType actionType;
    public String url;

    /**
     * Used when only the action is known; the category starts as NotDefined and the URL as an
     * empty string rather than null.
     */
    public NXPNotificationActionInfo(Action action) {
        this.action = action;
        this.actionType = ActionType.NotDefined;
        this.url = "";
    }

    public NXPNotificationActionInfo(JsonObject jsonObject) {
        action = Action.of(NXJsonUtil.getIntFromJsonObject(jsonObject, "action"));
        // The "urls" object is read once here, and each branch below looks up its own key in it.
        JsonObject actionJson = jsonObject.getAsJsonObject("urls");
        switch (action) {
            case WebLink:
                url = NXJsonUtil.getStringFromJsonObject(actionJson, "webUrl");
                break;

            case DeepLink:
            case AppLink:{

                // Store matching ignores case, so "Google" and "GOOGLE_LEGACY" both read playUrl;
                // a store type matching none of the three leaves url unassigned, so it stays null.
                String storeType = NXPApplicationConfigManager.getInstance().getStoreType();
                if(storeType.equalsIgnoreCase("samsung")) {
                    url = NXJsonUtil.getStringFromJsonObject(actionJson, "galaxyUrl");
                }
                else if (storeType.equalsIgnoreCase("one")){
                    url = NXJsonUtil.getStringFromJsonObject(actionJson, "oneUrl");
                }
                else if (storeType.equalsIgnoreCase("google") || storeType.equalsIgnoreCase("google_legacy")) {
                    url = NXJsonUtil.getStringFromJsonObject(actionJson, "playUrl");
                }

                break;

            }

            case Upstream:
                url = NXJsonUtil.getStringFromJsonObject(actionJson, "upUrl");
                break;

            // AppLaunch, Video and NotDefined carry no URL and get an empty string.
            default:
                url = "";
                break;
        }

        actionType = ActionType.of(NXJsonUtil.getIntFromJsonObject(jsonObject, "actionType"));
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misaligns every later read.
     */
    protected NXPNotificationActionInfo(Parcel in) {
        action = Action.of(in.readInt());
        actionType = ActionType.of(in.readInt());
        url = in.readString();
    }

    public static final Creator<NXPNotificationActionInfo> CREATOR = new Creator<NXPNotificationActionInfo>() {
        @Override
        public NXPNotificationActionInfo createFromParcel(Parcel in) {
            return new NXPNotificationActionInfo(in);
        }

        @Override
        public NXPNotificationActionInfo[] newArray(int size) {
            return new NXPNotificationActionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums travel as their integer codes and are mapped back with of(), so an unrecognized
        // code arrives as NotDefined.
        dest.writeInt(action.getValue());
        dest.writeInt(actionType.getType());
        dest.writeString(url);
    }

    @Override
    public String toString() {
        return "NXPNotificationActionInfo{" +
                "action=" + action +
                ", actionType=" + actionType +
                ", url='" + url + '\'' +
                '}';
    }
}
