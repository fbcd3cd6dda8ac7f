package kr.co.callalin.npaccount.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.board.NXPCommunityManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.promotion.request.NXToyClickBannerRequest;
import kr.co.callalin.npaccount.promotion.request.NXToyGetBannerListRequest;
import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;

/**
 * The banners: shows the full-screen banners and the ending banner, and passes what the player does
 * on them to the game's listener (the JNI bridges are such listeners).
 */
public class NXBannerManager {

    /** clickBanner's type: the banner's image, or its button. */
    private static final int CLICK_IMAGE = 0;
    /**
     * Also sent to the server as the click kind in NXToyClickBannerRequest.
     */
    private static final int CLICK_BUTTON = 1;

    /** clickClosingBanner's types. */
    private static final int CLOSING_IMAGE = 0;
    private static final int CLOSING_CUSTOM = 1;
    private static final int CLOSING_EXIT = 2;
    /**
     * Any other type matches no case and does nothing.
     */
    private static final int CLOSING_BACK = 3;

    private static NXBannerManager instance;

    /**
     * Run on the SDK's reset. Dropping the instance also drops both stored listeners.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NPBannerListener bannerListener;
    private NPEndingBannerListener endingBannerListener;

    private NXBannerManager() {
    }

    /**
     * Synchronized so two threads cannot create two instances.
     */
    public static synchronized NXBannerManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXBannerManager();
        }
        return instance;
    }

    /**
     * Gets the banners from the game server and shows those the player has not hidden for today;
     * with none to show, the listener is told the banners are closed.
     */
    public void showBanner(final Activity activity, final NPBannerListener listener) {
        // Stored before the request, so clicks and the dismissal from the dialog reach this
        // listener.
        bannerListener = listener;
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetBannerListRequest(), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // A failed list reaches only onFailed; no dialog is shown and onDismissBanner is
                // not called.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onFailed(result);
                    }
                    return;
                }
                List<NXToyBanner> banners = bannersToShow(((NXToyBannerListResult) result).result.banners);
                // Nothing to show is reported as a dismissal, so the game goes on as if the player
                // had closed the banners.
                if (banners.isEmpty()) {
                    if (listener != null) {
                        listener.onDismissBanner();
                    }
                    return;
                }
                NPFullBannerDialog dialog = NPFullBannerDialog.newInstance(activity);
                dialog.setBannerInfoList(banners);
                dialog.showDialog(activity, NPFullBannerDialog.TAG);
            }
        });
    }

    private List<NXToyBanner> bannersToShow(List<NXToyBanner> banners) {
        // A hidden date matches only today, so a banner hidden on an earlier day shows again
        // without its date being cleared.
        String today = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        List<NXToyBanner> shown = new ArrayList<>();
        // A null list from the server is treated as nothing to show.
        if (banners != null) {
            for (NXToyBanner banner : banners) {
                if (!today.equals(preferences.getNotShowDateForBanner(banner.sn))) {
                    shown.add(banner);
                }
            }
        }
        return shown;
    }

    /**
     * Shows the ending banner the game server gave at enter-toy (the SDK's own picture without
     * one).
     */
    public void showEndingBanner(Activity activity, NPEndingBannerListener listener) {
        // Replaces the listener of any earlier ending banner; later clicks, exit and back go to
        // this one.
        endingBannerListener = listener;
        String endingBanner = NXToyCommonPreferenceController.getInstance().getEndingBanner();
        NXPClosingBannerDialog.newInstance(activity, endingBanner).showDialog(activity, NXPClosingBannerDialog.TAG);
    }

    public void clickBanner(Activity activity, NPFullBannerDialog dialog, NXToyBanner banner, int clickType) {
        String data = land(activity, banner, clickType == CLICK_BUTTON);
        // A click that leads nowhere is not passed to the game, but land has already told the
        // server of it.
        if (bannerListener != null && data != null) {
            bannerListener.onBannerClick(activity, data);
        }
    }

    /**
     * A date (yyyyMMdd) hides the banner on that day; an empty one shows it again.
     */
    public void setNotShowDateForBanner(int sn, String date) {
        // An empty date never equals today, so the banner shows again.
        NXToyCommonPreferenceController.getInstance().setNotShowDateForBanner(sn, date);
    }

    public void dismissBannerDialog(Dialog dialog) {
        // The listener is told even when no dialog is given.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (bannerListener != null) {
            bannerListener.onDismissBanner();
        }
    }

    public void clickClosingBanner(Activity activity, NXPClosingBannerDialog dialog, NXToyBanner banner, int type) {
        switch (type) {
            case CLOSING_IMAGE:
            case CLOSING_CUSTOM:
                // CLOSING_CUSTOM follows the button's landing; CLOSING_IMAGE follows the image's.
                String data = land(activity, banner, type == CLOSING_CUSTOM);
                if (endingBannerListener != null && data != null) {
                    endingBannerListener.onBannerClick(activity, data);
                }
                break;
            case CLOSING_EXIT:
                // dialog must not be null for CLOSING_EXIT. It is dismissed before onExit is
                // called.
                dialog.dismiss();
                if (endingBannerListener != null) {
                    endingBannerListener.onExit(activity);
                }
                break;
            case CLOSING_BACK:
                // Back only tells the listener; the dialog is not dismissed here.
                if (endingBannerListener != null) {
                    endingBannerListener.onDismissBanner();
                }
                break;
        }
    }

    /**
     * Tells the game server of the click and goes where the image or the button leads: a meta
     * banner's data goes to the game, a link opens in the browser, a web page or notice in the
     * SDK's web screen, a community banner in the community at its thread. Answers what the game
     * is given (the data, the link, the thread id), or null when the banner leads nowhere.
     */
    private String land(Activity activity, NXToyBanner banner, boolean button) {
        // The click is sent first, whatever the landing. Its answer is only logged and never holds
        // up the landing.
        NXToyRequestPostman.getInstance().postRequest(new NXToyClickBannerRequest(banner.sn, button ? CLICK_BUTTON : CLICK_IMAGE), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                ToyLog.d("banner click sent. errorCode:" + result.errorCode);
            }
        });

        // The button's fields or the image's fields are used; both sets belong to the same banner.
        int landType = button ? banner.landType : banner.imgLandType;
        String url = button ? banner.landURL : banner.imgLandURL;
        String info = button ? banner.landInfo : banner.imgLandInfo;
        switch (NXToyBanner.NXToyBannerLandType.valueOf(landType)) {
            case NONE:
                return null;
            case META:
                return info;
            case COMMUNITY:
                // A community banner without community data leads nowhere.
                if (banner.community == null) {
                    return null;
                }
                NXPCommunityManager.getInstance().showCommunity(activity, banner.community.threadId, null, null, null);
                // The game gets the thread id as text: thread 42 gives "42".
                return String.valueOf(banner.community.threadId);
            case WEB_VIEW:
            case NOTICE:
                // A url that NXStringUtil.isNull rejects leads nowhere instead of opening the web
                // screen.
                if (NXStringUtil.isNull(url)) {
                    return null;
                }
                NXBoardManager.getInstance(activity).showWeb(activity, new NXPWebInfo(url), null);
                return url;
            // Any other land type opens the url outside the app through ACTION_VIEW.
            default:
                if (NXStringUtil.isNull(url)) {
                    return null;
                }
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return url;
        }
    }
}
