/*
 * Turns an NXPNotificationMessage into an Android Notification. build fills one
 * NotificationCompat.Builder in stages: title, body and icon; a tap intent that reopens the app
 * with the message and click IDs; a style chosen by the message's style type; up to three action
 * buttons; and finally the sound or channel. Image and video styles download and shrink a picture,
 * Banner stretches one to a fixed size, and a missing picture falls back to text styles. Downloads
 * block the calling thread, and because the builder is a field, a second build call adds to what
 * the first one set.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationStyleInfo;

public class NXPNotificationBuilder {
    /**
     * Caps how many message buttons become notification actions; entries beyond the first three in
     * buttonInfoList are ignored.
     */
    private final int MAX_ACTION_SIZE = 3;
    /**
     * Milliseconds, used for both the connect and the read timeout in downloadImage.
     */
    private final int CONNECTION_TIMEOUT_SIZE = 3000;

    /**
     * Shared by build, setGroup and getCompatBuilder, so a change made through any of them shows
     * up in the next built notification.
     */
    NotificationCompat.Builder builder;

    /**
     * click 정보를 담고있는 extra.
     */
    public static final String TOY_PUSH_CLICK_EVENT_EXTRA = "toy_push_click_event_extra";
    /**
     * Key for the click bundle when the push is local rather than remote; build picks between the
     * two keys using isRemotePush.
     */
    public static final String TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA = "toy_local_push_click_event_extra";


    public NXPNotificationBuilder(Context context) {
        // Created with an empty channel ID; on Android O and later, build replaces it with the
        // channel from NXPNotificationManager.
        builder = new NotificationCompat.Builder(context,"");
    }

    public NotificationCompat.Builder getCompatBuilder(){
        return builder;
    }

    /**
     * isRemotePush only selects the click-extra key, and notificationId is passed on only to the
     * button action builder.
     */
    public Notification build(Context context, NXPNotificationMessage notiMessage, boolean isRemotePush ,int notificationId) {
        builder.setContentText(fromHtml(notiMessage.body))
                .setContentTitle(fromHtml(notiMessage.subject))
                .setSmallIcon(notiMessage.iconResource)
                .setAutoCancel(true);

        // The category and accent color are applied only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION).setColor(notiMessage.color);
        }

        // 푸시 클릭 시에 실행시킬 Intent 생성
        Intent intent = NXPNotificationIntentBuilder.getLaunchingIntent(context);
        // If no launching intent is available, the notification gets no tap action.
        if (intent != null) {
            intent.putExtra("NOTIFICATION_MESSAGE", notiMessage);

            Bundle clickInfoBundle = getClickInformationBundle(notiMessage);
            if (isRemotePush) {
                intent.putExtra(TOY_PUSH_CLICK_EVENT_EXTRA, clickInfoBundle);
            } else {
                intent.putExtra(TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA, clickInfoBundle);
            }
            // Pending intents that match in intent and request code are shared, and
            // FLAG_UPDATE_CURRENT overwrites the extras of a matching one. The request code
            // therefore decides whether this notification reuses an earlier one's intent.
            int requestId = NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    requestId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
        }

        // 스타일별 로직
        NXPNotificationStyleInfo.StyleType styleType = notiMessage.styleInfo.styleType;
        switch (styleType) {
            case Image: {
                int maxImageWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width);
                int maxImageHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height);
                // Blocks until the download finishes or times out. A failed download or an
                // undecodable stream gives null, which samplingBitmapImage passes through as null.
                Bitmap originBitmapImage = downloadImage(notiMessage.bigPictureImageInfo.imgUrl);
                Bitmap samplingBitmapImage = samplingBitmapImage(originBitmapImage, maxImageWidth, maxImageHeight);
                // Without a picture, the expanded view shows the longer body as big text instead.
                if (samplingBitmapImage != null) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(samplingBitmapImage)
                            .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(notiMessage)))
                            .setSummaryText(fromHtml(getAvailableBodyInExpandedNotification(notiMessage))));
                }
                else {
                    builder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(fromHtml(getAvailableBodyInExpandedNotification(notiMessage)))
                            .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(notiMessage))));
                }

                // largeIcon 생성
                Bitmap largeIconBitmap = getLargeIconBitmap(notiMessage.iconUrl);
                if (largeIconBitmap != null) {
                    builder.setLargeIcon(largeIconBitmap);
                }
                break;
            }
            case Video: {
                // DecoratedCustomViewStyle keeps the system header and frame around the custom
                // expanded layout that is set below.
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                // init video layout view.
                RemoteViews videoLayoutView = new RemoteViews(context.getPackageName(), R.layout.nxp_notification_video_expanded_view);
                String expandedTitle = getAvailableTitleInExpandedNotification(notiMessage);
                videoLayoutView.setTextViewText(R.id.nxp_notification_video_expanded_title, fromHtml(expandedTitle));
                String expandedBody = getAvailableBodyInExpandedNotification(notiMessage);
                videoLayoutView.setTextViewText(R.id.nxp_notification_video_expanded_body, fromHtml(expandedBody));

                int maxImageWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width);
                int maxImageHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height);
                Bitmap originBitmapImage = downloadImage(notiMessage.bigPictureImageInfo.imgUrl);
                Bitmap samplingBitmapImage = samplingBitmapImage(originBitmapImage, maxImageWidth, maxImageHeight);

                // With a thumbnail, the play button opens the message URL through its own pending
                // intent, and the error panel is hidden. Without one, the video panel is hidden
                // and the offline message is shown.
                if (samplingBitmapImage != null) {
                    videoLayoutView.setImageViewBitmap(R.id.nxp_notification_thumbnail_image_view, samplingBitmapImage);
                    Intent videoIntent = NXPNotificationIntentBuilder.getVideoIntent(context, notiMessage.url);

                    int requestId = NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context);
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            context,
                            requestId,
                            videoIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    videoLayoutView.setOnClickPendingIntent(R.id.nxp_notification_play_button, pendingIntent);
                    videoLayoutView.setViewVisibility(R.id.nxp_notification_network_error_layout, View.GONE);
                }
                else {
                    String networkErrPhrase = "The Internet connection appears to be offline.";
                    videoLayoutView.setTextViewText(R.id.nxp_notification_video_expanded_network_error_msg, networkErrPhrase);
                    videoLayoutView.setViewVisibility(R.id.nxp_notification_video_layout, View.GONE);
                }
                builder.setCustomBigContentView(videoLayoutView);
                break;
            }
            case Banner: {
                int bannerDefaultWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_width);
                int bannerDefaultHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height);
                int bannerFixedHeightForOlderVersion = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height_in_older_version);
                // Versions below N use a separate fixed banner height resource.
                int height = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        ? bannerFixedHeightForOlderVersion
                        : bannerDefaultHeight;
                RemoteViews bannerLayoutView = new RemoteViews(context.getPackageName(), R.layout.nxp_notification_banner_image_view);
                Bitmap originBitmapImage = downloadImage(notiMessage.bigPictureImageInfo.imgUrl);
                // resizeBitmapImage stretches the image to exactly the given width and height,
                // without keeping the aspect ratio.
                Bitmap resizeBitmapImage = resizeBitmapImage(originBitmapImage, bannerDefaultWidth, height);
                // The break sits inside this branch, so a null image drops through to the Normal
                // case. That case gives the notification a big-text style and a large icon instead
                // of the banner view.
                if (resizeBitmapImage != null) {
                    bannerLayoutView.setImageViewBitmap(R.id.banner_image_view, resizeBitmapImage);
                    builder.setCustomContentView(bannerLayoutView);
                    break;
                }
                // 배너 이미지가 없으면 Normal 스타일로 처리한다.
            }
            // GIF has no handling of its own and renders exactly like Normal.
            case GIF:
            case Normal: {
                String contentText = getAvailableBodyInExpandedNotification(notiMessage);
                String contentTitle = getAvailableTitleInExpandedNotification(notiMessage);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(fromHtml(contentText)).setBigContentTitle(fromHtml(contentTitle)));

                Bitmap largeIconBitmap = getLargeIconBitmap(notiMessage.iconUrl);
                if (largeIconBitmap != null) {
                    builder.setLargeIcon(largeIconBitmap);
                }
                break;
            }
        }

        // ButtonActionInfo가 추가되어 있는 경우를 구분해서 처리한다.
        if (styleType != NXPNotificationStyleInfo.StyleType.Banner && notiMessage.buttonInfoList != null && notiMessage.buttonInfoList.size() > 0) {
            int actionSize = Math.min(notiMessage.buttonInfoList.size(), MAX_ACTION_SIZE);
            for (int i = 0; i < actionSize; i++) {
                NXPNotificationButtonInfo nxToyBtnActionInfo = notiMessage.buttonInfoList.get(i);
                // NotDefined buttons are skipped but still count toward the limit of three, so a
                // skipped entry among the first three is not replaced by a fourth.
                if (nxToyBtnActionInfo.actionInfo.action == NXPNotificationActionInfo.Action.NotDefined) {
                    continue;
                }
                int requestId = NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context);
                NotificationCompat.Action action = NXPNotificationActionBuilder.build(context, nxToyBtnActionInfo, notiMessage, notificationId, requestId);
                builder.addAction(action);
            }
        }

        // 소리 조절.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(Notification.PRIORITY_HIGH);
            // The sound name must match a res/raw resource in this app's package; otherwise the
            // system default notification sound is used.
            if (NXStringUtil.isNotEmpty(notiMessage.sound) && isExistSoundFile(context, notiMessage.sound)) {
                String path = "android.resource://" + context.getPackageName() + "/raw/" + notiMessage.sound;
                Uri uri = Uri.parse(path);
                builder.setSound(uri);
            } else {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
        } else {
            builder.setChannelId(NXPNotificationManager.getInstance().getChannelId(context, notiMessage.sound));
        }

        return builder.build();
    }

    /**
     * Acts on the shared builder, so it must be called before build for the group to appear in the
     * returned notification.
     */
    public NotificationCompat.Builder setGroup(String groupName){
        builder.setGroup(groupName);
        return builder;
    }

    /**
     * A non-empty bigContentText replaces the body in expanded layouts; the collapsed text still
     * uses body.
     */
    private String getAvailableBodyInExpandedNotification(NXPNotificationMessage notiMessage) {
        String body = notiMessage.body;
        if (NXStringUtil.isNotEmpty(notiMessage.bigContentText)) {
            body = notiMessage.bigContentText;
        }

        return body;
    }

    private String getAvailableTitleInExpandedNotification(NXPNotificationMessage notiMessage) {
        String title = notiMessage.subject;
        if (NXStringUtil.isNotEmpty(notiMessage.bigContentTitle)) {
            title = notiMessage.bigContentTitle;
        }

        return title;
    }

    private boolean isExistSoundFile(Context context, String fileName) {
        // getIdentifier returns 0 when no raw resource of that name exists.
        int result = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
        return result != 0;
    }

    /**
     * Carries the message and push IDs under the keys google.message_id and pushId.
     * NXPNotificationService builds the same bundle for its app-launch action.
     */
    private Bundle getClickInformationBundle(NXPNotificationMessage notiMessage) {
        Bundle clickInfoBundle = new Bundle();
        clickInfoBundle.putString("google.message_id", notiMessage.messageId);
        clickInfoBundle.putString("pushId", notiMessage.pushId);

        return clickInfoBundle;
    }

    @SuppressWarnings("deprecation")
    private Spanned fromHtml(String htmlSrc) {
        // Null or empty input returns null rather than an empty Spanned.
        if (NXStringUtil.isNullOrEmpty(htmlSrc)) {
            return null;
        }

        Spanned result;
        // FROM_HTML_MODE_LEGACY gives the same parsing as the one-argument overload that was
        // deprecated in N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(htmlSrc, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(htmlSrc);
        }
        return result;
    }

    /**
     * Returns null on a malformed URL or an I/O failure. BitmapFactory also returns null for data
     * it cannot decode.
     */
    public Bitmap downloadImage(String imgUrl) {
        try {
            URL url = new URL(imgUrl);

            URLConnection con = url.openConnection();
            con.setConnectTimeout(CONNECTION_TIMEOUT_SIZE);
            con.setReadTimeout(CONNECTION_TIMEOUT_SIZE);

            Bitmap bm = BitmapFactory.decodeStream(con.getInputStream());

            return bm;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private Bitmap resizeBitmapImage(Bitmap image, int widthLimit, int heightLimit) {
        if (image == null || widthLimit <= 0 || heightLimit <= 0) {
            return null;
        }

        return Bitmap.createScaledBitmap(image, widthLimit, heightLimit, false);
    }

    /**
     * Shrinks the image by a whole-number factor so it fits both limits while keeping its aspect
     * ratio; an image already within the limits is returned as is. Example: 1200x600 with limits
     * 400x300 gives ratios 3 and 2, so the factor is 3 and the result is 400x200.
     */
    private Bitmap samplingBitmapImage(Bitmap image, int widthLimit, int heightLimit) {
        if (image == null || widthLimit <= 0 || heightLimit <= 0) {
            return null;
        }

        final int width = image.getWidth();
        final int height = image.getHeight();

        if (width <= widthLimit && height <= heightLimit) {
            return image;
        }

        // Rounding up means even a slight overshoot uses a larger factor: a width of 401 against a
        // limit of 400 gives factor 2 and halves the image.
        final int widthRatio = (int) Math.ceil((float) width / widthLimit);
        final int heightRatio = (int) Math.ceil((float) height / heightLimit);

        final int imageSamplingRatio = Math.max(widthRatio, heightRatio);
        final Bitmap samplingBitmap = resizeBitmapImage(image, Math.round((float) width / imageSamplingRatio), Math.round((float) height / imageSamplingRatio));

        return samplingBitmap;
    }


    /**
     * A null or empty URL skips the download, so no large icon is set.
     */
    private Bitmap getLargeIconBitmap(String imageUrl) {
        if (NXStringUtil.isNotEmpty(imageUrl)) {
            return downloadImage(imageUrl);
        }

        return null;
    }
}
