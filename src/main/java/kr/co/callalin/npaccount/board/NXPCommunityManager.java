/*
 * Opens the game community as a dialog and shows the related notice popups. The shared instance
 * asks the server for community data using the stored client id and the locale's country code.
 * When the reply arrives, certain raw error codes are first shifted into the community-unavailable
 * range. A success or a maintenance reply opens NXPCommunityDialog with the caller's listeners;
 * any other reply is copied into a fresh NXToyResult for the failure listener.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.request.NXToyGetCommunityRequest;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 커뮤니티 관련 매니저 클래스
 */
public class NXPCommunityManager {
    /**
     * Holder class, so the JVM creates the shared instance on the first getInstance call and its
     * class initialisation makes that thread-safe.
     */
    private static class Singleton {
        public static final NXPCommunityManager instance = new NXPCommunityManager();
    }

    public static NXPCommunityManager getInstance() {
        return Singleton.instance;
    }

    /**
     * 받은 Activity로 Communty View를 Show 한다.
     *
     * @param activity      커뮤니티 Activity
     * @param closeListener    커뮤니티 닫기시 반환 리스너
     * @param failedListener 커뮤니티 정보를 받아오는데 실패시 반환 리스너
     */
    public void showCommunity(Activity activity, NPBannerClickListener bannerClickListener, NPCloseListener closeListener, NPListener failedListener) {
        // Passes 0L as the thread id, the same value the Map overload uses when no usable id is
        // given.
        this.showCommunity(activity, 0L, bannerClickListener, closeListener, failedListener);
    }

    /**
     * The same with the thread to open given as the "threadId" parameter.
     */
    public void showCommunity(Activity activity, Map<String, String> params, NPBannerClickListener bannerClickListener, NPCloseListener closeListener, NPListener failedListener) {
        // A null map or a missing key both leave threadId null.
        String threadId = params != null ? params.get("threadId") : null;
        // Trimming before Long.parseLong strips surrounding spaces that would make it throw; for
        // example {"threadId":"42"} opens thread 42, and a value isDecimal rejects falls back to
        // 0L.
        this.showCommunity(activity, NXStringUtil.isDecimal(threadId) ? Long.parseLong(threadId.trim()) : 0L, bannerClickListener, closeListener, failedListener);
    }

    /**
     * Tells the player that the game's community is not open yet.
     */
    public static void showComingSoonPopup(Activity activity, View.OnClickListener clickListener) {
        // Static, so it needs no instance; the positive button gets null text and the given
        // listener runs when it is tapped.
        new NXPAlertDialog.Builder(activity).setMessage(NXToyLocaleManager.getInstance(activity).getString(R.string.npres_community_coming_soon)).setPositiveButton(null, clickListener).show();
    }

    /**
     * Tells the player that the community cannot be opened now.
     */
    public static void showUnavailablePopup(Activity activity, View.OnClickListener clickListener) {
        // Same shape as the coming-soon popup, but with the unavailable message.
        new NXPAlertDialog.Builder(activity).setMessage(NXToyLocaleManager.getInstance(activity).getString(R.string.npres_community_unavailable)).setPositiveButton(null, clickListener).show();
    }

    /**
     * The request runs asynchronously; every outcome is handled in onComplete, and nothing is
     * returned to the caller.
     */
    public void showCommunity(final Activity activity, long threadId, NPBannerClickListener bannerClickListener, NPCloseListener closeListener, final NPListener failedListener) {
        String clientId = NXToyCommonPreferenceController.getInstance().getServiceClientId();
        String countryCode = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getCountry().getCountryCode();
        final NXToyGetCommunityRequest request = new NXToyGetCommunityRequest(clientId, countryCode);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                NXToyGetCommunityResult communityResult = (NXToyGetCommunityResult) result;

                //커뮤니티 없는경우
                if (communityResult.errorCode == 1 ||
                        communityResult.errorCode == 4 ||
                        communityResult.errorCode == 14 ||
                        communityResult.errorCode == 99 ||
                        communityResult.errorCode == 7 ||
                        communityResult.errorCode == 8) {
                    // Adds COMMUNITY_NOT_AVAILABLE's code to the raw code, so raw codes 1, 4, 7,
                    // 8, 14 and 99 each reach the checks below as that base plus their own value.
                    communityResult.errorCode += NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode();
                }

                // A maintenance reply still opens the dialog, with the flag passed in so the
                // dialog can show its maintenance state.
                boolean isMaintenance = (communityResult.errorCode == NXToyErrorCode.COMMUNITY_MAINTENANCE.getCode());

                if (communityResult.errorCode == NXToyErrorCode.SUCCESS.getCode() || isMaintenance) {
                    NXPCommunityDialog dialog = NXPCommunityDialog.newInstance(communityResult, threadId, isMaintenance);
                    dialog.setBannerClickListener(bannerClickListener);
                    dialog.setCloseListener(closeListener);
                    dialog.showDialog(activity, NXPCommunityDialog.TAG);
                } else if (failedListener != null){
                    // A fresh result holds the code, text and detail, and its requestTag is set to
                    // ShowCommunity so the listener can tell which call failed.
                    NXToyResult failResult = new NXToyResult();
                    failResult.errorCode =  communityResult.errorCode;
                    failResult.errorText =  communityResult.errorText;
                    failResult.errorDetail =  communityResult.errorDetail;
                    failResult.requestTag = NXToyRequestTag.ShowCommunity.getValue();
                    failedListener.onResult(failResult);
                }
            }
        });
    }
}
