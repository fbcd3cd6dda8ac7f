/*
 * Turns an incoming push Bundle into a notification model and carries it across processes as a
 * Parcelable. The Bundle constructor first reads the title, body and ids, choosing keys by whether
 * the push is local. It then parses the "meta" JSON into metaMap to derive isForce and resolves
 * color and icon from the shared application config. Last, it unpacks the escaped "extension" JSON
 * into the detail fields, the style, the big picture and the button list. writeToParcel and the
 * Parcel constructor must keep one field order.
 */
package kr.co.callalin.npaccount.gcm.notification;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPNotificationMessage implements Parcelable {

    public static final String EMPTY_STRING = "";

    public boolean isLocalPush;
    public String pushSourceType;

    public int iconResource;

    public String body;
    public String subject;

    /**
     * Parsed key/value pairs of the meta JSON; values keep their org.json types, so a JSON true or
     * false arrives as a Boolean.
     */
    public Map<String, Object> metaMap;
    public String metaString;

    public String pushId;
    public String messageId;

    public String bigContentText;
    public String bigContentTitle;
    public String url;
    public String sound;

    public String udid;
    public String npsn;
    public String token;
    public String svcId;
    public int platform;
    public String utc;
    public String countryCode;
    public String timestamp;
    public String iconUrl;

    public String console;

    public boolean isForce;

    public int color;

    public String abGroup;

    public String originalJsonstring = "{}";

    public NXPNotificationStyleInfo styleInfo;
    public NXPNotificationBitmapImageInfo bigPictureImageInfo;
    public ArrayList<NXPNotificationButtonInfo> buttonInfoList;

    private final String KEY_SENDER = "senderNPSN";
    private final String KEY_TOY = "toy";


    public NXPNotificationMessage(Context context, Bundle messageBundle) {
        this.metaMap = new HashMap<>();

        // parseBoolean accepts "true" in any letter case and returns false for a missing key, so
        // an absent flag means a remote push.
        isLocalPush = Boolean.parseBoolean((messageBundle.getString(KEY_IS_LOCAL_PUSH)));

        // Any bundle with at least one entry gets the "toy" source type; an empty bundle leaves it
        // null.
        if (!messageBundle.isEmpty() || messageBundle.containsKey(KEY_SENDER)) {
            pushSourceType = KEY_TOY;
        }

        subject = messageBundle.getString(KEY_TITLE, EMPTY_STRING);
        // Local pushes keep their text under "message" and their id under "notificationID", while
        // remote ones use "body" and "pushId"; missing values become empty strings, not null.
        body = messageBundle.getString(isLocalPush ? KEY_MESSAGE : KEY_BODY, EMPTY_STRING);
        pushId = messageBundle.getString(isLocalPush ? KEY_NOTIFICATION_ID : KEY_PUSH_ID, EMPTY_STRING);
        messageId = messageBundle.getString(KEY_GOOGLE_MESSAGE_ID, EMPTY_STRING);

        // No default is given here, so metaString can be null and is written to the parcel as
        // null.
        metaString = messageBundle.getString(KEY_META);

        if(NXStringUtil.isNotNull(metaString)) {
            try {
                // A malformed meta string is logged and leaves metaMap empty; a key whose value
                // cannot be read is skipped, while the other keys are still copied.
                JSONObject jsonObject = new JSONObject(metaString);

                Iterator iterator = jsonObject.keys();
                while(iterator.hasNext()) {
                    String key = (String)iterator.next();
                    try {
                        Object value = jsonObject.get(key);
                        metaMap.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both values are read from the config singleton once, at construction, so a later config
        // change does not alter an existing message.
        color = getNotificationColor();
        iconResource = getNotificationIconResource(context);

        // A missing force entry gives false; the entry must hold a JSON boolean, because any other
        // value type fails this cast.
        Boolean forceObj = (Boolean)metaMap.get(KEY_FORCE);
        isForce = (forceObj == null) ? false : forceObj.booleanValue();

        console = messageBundle.getString(KEY_CONSOLE, EMPTY_STRING);

        // Normal is the default style, kept whenever the extension is absent, unparseable or has
        // no recognized content type.
        styleInfo =new  NXPNotificationStyleInfo(NXPNotificationStyleInfo.StyleType.Normal);

        String extensionString = messageBundle.getString(KEY_EXTENSION, EMPTY_STRING);
        if (NXStringUtil.isNotEmpty(extensionString)) {
            // The extension arrives with escaped quotes, so each \" is turned back into " before
            // parsing; for example {\"url\":\"a\"} becomes {"url":"a"}.
            extensionString = extensionString.replace("\\\"", "\"");
            JsonObject extensionObject = NXJsonUtil.fromJsonString(extensionString);
            // When parsing yields null, every extension field, bigPictureImageInfo and
            // buttonInfoList stay null, and platform stays 0.
            if (extensionObject != null) {
                bigContentText = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_EXTENSION_BODY);
                bigContentTitle = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_EXTENSION_TITLE);

                url = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_URL);
                this.udid = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_UDID);
                this.npsn = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_NPSN);
                token = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_TOKEN);
                svcId = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_SVC_ID);
                utc = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_UTC);
                countryCode = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_COUNTRY_CODE);
                timestamp = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_TIMESTAMP);
                iconUrl = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_ICON_URL);
                abGroup = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_AB_GORUP);
                platform = NXJsonUtil.getIntFromJsonObject(extensionObject, KEY_PLATFORM);
                sound = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_SOUND);


                int styleTypeValue = NXJsonUtil.getIntFromJsonObject(extensionObject, KEY_CONTENT_TYPE);
                // Only a non-null lookup result replaces the Normal default set above.
                if (NXPNotificationStyleInfo.StyleType.of(styleTypeValue) != null) {
                    styleInfo.styleType = NXPNotificationStyleInfo.StyleType.of(styleTypeValue);
                }

                String imageUrl = NXJsonUtil.getStringFromJsonObject(extensionObject, KEY_THUMBNAIL);
                // Created whenever the extension parsed, even when the thumbnail key is absent.
                bigPictureImageInfo = new NXPNotificationBitmapImageInfo(imageUrl);

                JsonElement buttonsJsonElement = extensionObject.get(KEY_BUTTONS);
                // buttonInfoList stays null when the key is missing or not an array, but becomes
                // an empty list for an empty array.
                if (buttonsJsonElement != null && buttonsJsonElement.isJsonArray()) {

                    JsonArray jsonArray = buttonsJsonElement.getAsJsonArray();
                    NXPNotificationButtonInfo buttonInfo;
                    buttonInfoList = new ArrayList<>();
                    JsonObject buttonJson;

                    for (int i = 0; jsonArray.size() > i; i++) {
                        JsonElement jsonElement = jsonArray.get(i);
                        // Non-object elements are skipped, yet each button is given its array
                        // position, so [obj, 5, obj] yields buttons with indices 0 and 2.
                        if (jsonElement.isJsonObject()) {
                            buttonJson = jsonElement.getAsJsonObject();
                            buttonInfo = new NXPNotificationButtonInfo(buttonJson, i);
                            buttonInfoList.add(buttonInfo);
                        }
                    }
                }
            }
        }
    }

    protected NXPNotificationMessage(Parcel in) {
        // Starts empty and is not rebuilt from metaString, so metaMap has no entries after
        // unparceling; isForce survives because it is written on its own.
        this.metaMap = new HashMap<>();

        // Reads in the exact order writeToParcel writes; each boolean comes back from a single
        // byte, where nonzero means true.
        color = in.readInt();
        isForce = in.readByte() != 0;

        isLocalPush = in.readByte() != 0;;
        pushSourceType = in.readString();

        iconResource = in.readInt();

        body = in.readString();
        subject = in.readString();
        metaString = in.readString();

        pushId = in.readString();
        messageId = in.readString();

        bigContentText = in.readString();
        bigContentTitle = in.readString();
        url = in.readString();
        sound = in.readString();

        udid = in.readString();
        npsn = in.readString();
        token = in.readString();
        svcId = in.readString();
        platform = in.readInt();
        utc = in.readString();
        countryCode = in.readString();
        timestamp = in.readString();
        iconUrl = in.readString();
        abGroup = in.readString();

        console = in.readString();

        styleInfo = in.readParcelable(NXPNotificationStyleInfo.class.getClassLoader());
        bigPictureImageInfo = in.readParcelable(NXPNotificationBitmapImageInfo.class.getClassLoader());
        buttonInfoList = in.createTypedArrayList(NXPNotificationButtonInfo.CREATOR);
    }

    private int getNotificationColor() {
        int notificationColor = NXPApplicationConfigManager.getInstance().getNotificationColor();
        // A configured value of zero falls back to the default color.
        if (notificationColor == 0)
            notificationColor = Color.parseColor("#ff0aa0d2");
        return notificationColor;
    }

    private int getNotificationIconResource(Context context) {
        int iconResource = NXPApplicationConfigManager.getInstance().getNotificationIconResource();
        // A zero or negative configured value falls back to the icon declared for the application
        // in its manifest.
        if (iconResource <= 0)
            iconResource = context.getApplicationInfo().icon;

        return iconResource;
    }

    public static final Creator<NXPNotificationMessage> CREATOR = new Creator<NXPNotificationMessage>() {
        @Override
        public NXPNotificationMessage createFromParcel(Parcel in) {
            return new NXPNotificationMessage(in);
        }

        @Override
        public NXPNotificationMessage[] newArray(int size) {
            return new NXPNotificationMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is what the Parcel constructor reads back; a new field must go in at
        // the same position on both sides.
        dest.writeInt(color);
        dest.writeByte((byte) (isForce ? 1 : 0));

        dest.writeByte((byte) (isLocalPush ? 1 : 0));
        dest.writeString(pushSourceType);

        dest.writeInt(iconResource);

        dest.writeString(body);
        dest.writeString(subject);
        dest.writeString(metaString);

        dest.writeString(pushId);
        dest.writeString(messageId);

        dest.writeString(bigContentText);
        dest.writeString(bigContentTitle);
        dest.writeString(url);
        dest.writeString(sound);
        dest.writeString(udid);
        dest.writeString(npsn);
        dest.writeString(token);
        dest.writeString(svcId);
        dest.writeInt(platform);
        dest.writeString(utc);
        dest.writeString(countryCode);
        dest.writeString(timestamp);
        dest.writeString(iconUrl);
        dest.writeString(abGroup);

        dest.writeString(console);

        // Style and picture are written along with their class names, so readParcelable can
        // rebuild them with the given class loader; the button list is written as a typed list and
        // read back with the button CREATOR.
        dest.writeParcelable(styleInfo, flags);
        dest.writeParcelable(bigPictureImageInfo, flags);
        dest.writeTypedList(buttonInfoList);
    }

    //일반
    public static final String KEY_IS_LOCAL_PUSH = "isLocalPush";
    public static final String KEY_TITLE = "title";
    //GCM
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_BODY = "body";
    //META DATA
    public static final String KEY_META = "meta";
    public static final String KEY_FORCE = "force";
    //NOTIFICATION ID
    public static final String KEY_NOTIFICATION_ID = "notificationID";
    public static final String KEY_PUSH_ID = "pushId";
    public static final String KEY_GOOGLE_MESSAGE_ID = "google.message_id";
    //PUSH
    public static final String KEY_EXTENSION = "extension";
    public static final String KEY_EXTENSION_BODY = "extensionBody";
    public static final String KEY_URL = "url";

    public static final String KEY_EXTENSION_TITLE = "extensionTitle";

    public static final String KEY_UDID = "udid";
    public static final String KEY_NPSN = "npsn";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SVC_ID = "svcId";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_UTC = "utc";
    public static final String KEY_COUNTRY_CODE = "countryCode";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_ICON_URL = "iconUrl";
    public static final String KEY_AB_GORUP = "abGroup";
    public static final String KEY_SOUND = "sound";
    //CONSOLE
    public static final String KEY_CONSOLE = "console";
    //STYLE INFO
    public static final String KEY_CONTENT_TYPE = "contentType";
    /**
     * Holds the image URL that bigPictureImageInfo is built from.
     */
    public static final String KEY_THUMBNAIL = "thumbnail";
    //BUTTONS INFO
    public static final String KEY_BUTTONS = "buttons";
}
