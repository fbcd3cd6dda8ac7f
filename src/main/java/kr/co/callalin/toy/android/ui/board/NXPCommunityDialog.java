package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXFileUtil;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.mdev.android.web.jsinterface.NXPToyGalleryJsInterface;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityContentView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityHomeView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityTabItem;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityThreadListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityWebView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;
import kr.co.callalin.toy.android.ui.web.NXPWebView;

/**
 * Acts as the tab adapter for NXPCommunityView and as the listener for banner and thread clicks
 * coming from the home view, so clicks on home content are routed through this dialog.
 */
public class NXPCommunityDialog extends NPDialogBase implements NXPCommunityView.NXPCommunityViewAdapter, NXPCommunityBannerListener, NXPCommunityThreadListener {

    public static final String TAG = NXPCommunityDialog.class.getSimpleName();

    public static final String SCREEN_NAME = "community";

    /**
     * Bundle keys written by newInstance and read back in onCreate and onCreateView.
     */
    private static final String KEY_COMMUNITY_INFO = "communityInfo";

    private static final String KEY_THREAD_ID = "threadId";

    private static final String KEY_MAINTENANCE_MODE = "maintenanceMode";

    /**
     * processLinkScheme strips exactly this prefix, which is 25 characters, and treats the rest as
     * the encoded target URL.
     */
    private static final String COMMUNITY_SCHEME_LINK = "toy://community/link?url=";

    private static final String COMMUNITY_SCHEME_TABS = "toy://community/tabs/";

    private static final String COMMUNITY_SCHEME_MAINTENANCE = "toy://community/maintenance";

    /**
     * Upload limit for board attachments: 10 * 1024 * 1024 = 10,485,760 bytes, reported to the
     * user as 10 MB.
     */
    private static final long MAX_UPLOAD_FILE_SIZE = 10 * 1024 * 1024;

    /**
     * Upload limit for profile images: 1,048,576 bytes, reported as 1 MB.
     */
    private static final long MAX_PROFILE_IMAGE_SIZE = 1 * 1024 * 1024;

    /**
     * The community info goes into the Bundle as a JSON string. If serialization throws, null is
     * stored and onCreate then leaves communityInfo null, so the home view gets null info. A
     * threadId above zero makes onCreateView open that thread on the board tab. Maintenance mode
     * suppresses the tabs entirely.
     */
    public static NXPCommunityDialog newInstance(NXToyGetCommunityResult communityInfo, long threadId, boolean maintenanceMode) {
        NXPCommunityDialog dialog = new NXPCommunityDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyCommunityDialogTheme);
        String communityInfoJsonString = null;
        try { communityInfoJsonString = NXJsonUtil.toJsonString(communityInfo); } catch (Exception e) { ToyLog.d("Exception while toJsonString(communityInfo) : " + e.getMessage()); e.printStackTrace(); }
        args.putString(KEY_COMMUNITY_INFO, communityInfoJsonString);

        args.putLong(KEY_THREAD_ID, threadId);
        args.putBoolean(KEY_MAINTENANCE_MODE, maintenanceMode);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Receives the link value of META banners. It must be set before a banner is clicked, or the
     * dialog just closes.
     */
    private NPBannerClickListener bannerClickListener;

    /**
     * Notified once when the dialog is dismissed, then cleared in onDismiss.
     */
    private NPCloseListener closeListener;

    private boolean isMaintenanceMode;

    private NXToyGetCommunityResult communityInfo;

    /**
     * A view is put here only the first time getContentView creates it and is never removed in
     * this class, so the same view objects are reattached after every createView rebuild.
     */
    private Map<NXPCommunityTab, View> contentViews = new EnumMap<NXPCommunityTab, View>(NXPCommunityTab.class);

    /**
     * Stays ORIENTATION_UNDEFINED until the first createView. onConfigurationChanged compares
     * against it to decide whether a rebuild is needed.
     */
    private int screenOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Set in onCreateDialog. While null, checkKeyboardLayout does nothing.
     */
    private View decorView;

    /**
     * Last known keyboard state, so the web view is resized only on a shown/hidden transition and
     * not on every layout pass.
     */
    private boolean isKeyboardShowing;

    /**
     * Root view of the current layout. createView replaces it each time it runs.
     */
    private NXPCommunityView communityView;

    public void setBannerClickListener(NPBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Without arguments the fields keep their defaults: communityInfo stays null and maintenance
     * mode stays off.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null)
            return;

        String communityInfoString = arguments.getString(KEY_COMMUNITY_INFO);
        if (NXStringUtil.isNotNull(communityInfoString)) {
            try { communityInfo = NXJsonUtil.fromObject(communityInfoString, NXToyGetCommunityResult.class); } catch (Exception e) { ToyLog.d("Exception while fromObject(communityInfoString) : " + e.getMessage()); e.printStackTrace(); }
        }

        // Read here so that createView, which builds either the maintenance layout or the tabbed
        // layout, already knows the mode.
        isMaintenanceMode = arguments.getBoolean(KEY_MAINTENANCE_MODE);
    }

    /**
     * Sets up the window listeners for keyboard detection and for keeping immersive mode, and
     * remembers the decor view for checkKeyboardLayout.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog == null)
            return dialog;

        Window window = dialog.getWindow();
        if (window == null)
            return dialog;

        // The window starts unfocusable. showImmersive clears this flag only after the immersive
        // system UI flags are applied, so the dialog can take input from then on.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        View decorView = window.getDecorView();
        // Every global layout pass rechecks whether the soft keyboard has appeared or gone.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboardLayout();
            }
        });

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared FULLSCREEN bit means the system bars have come back, for example after
                // a swipe from the edge, so the immersive flags are applied again.
                boolean isVisibleSystemUi = ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
                if (isVisibleSystemUi)
                    hideSystemUi();
            }
        });

        this.decorView = decorView;

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies immersive mode whenever the dialog returns to the foreground.
        hideSystemUi();
    }

    /**
     * Detects the keyboard by the gap between the decor view bottom and the visible frame. For
     * example, with a bottom of 1920, a visible frame bottom of 1100 and a navigation bar of 126,
     * the gap is 820 > 126, so the keyboard counts as shown and the web view is sized to 1100.
     * When the gap falls back to 126 or less, the web views are restored to full size.
     */
    private void checkKeyboardLayout() {
        if (decorView == null)
            return;

        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        int height = decorView.getBottom() - r.bottom;
        int softKeyHeight = getNavigationBarHeight();

        if (!isKeyboardShowing && height > softKeyHeight) {
            // 키보드 올라옴
            resizeWebView(r.bottom);
            isKeyboardShowing = true;
        } else if (isKeyboardShowing && height <= softKeyHeight) {
            // 키보드 내려감
            resizeWebView(0);
            isKeyboardShowing = false;
        }
    }

    /**
     * Pixel size of the platform navigation_bar_height dimension, or 0 when the resource id is not
     * found. With 0, any nonzero gap in checkKeyboardLayout counts as a keyboard.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0)
            return resources.getDimensionPixelSize(id);
        return 0;
    }

    /**
     * height is the visible frame bottom in window coordinates. A value of 0 or less restores
     * MATCH_PARENT on every cached web view, not only the current tab, because the tab may have
     * changed while the keyboard was up. Only a web view in the current tab is shrunk.
     */
    private void resizeWebView(int height) {
        if (height <= 0) {
            for (View costcontentView: contentViews.values()) {
                if (costcontentView instanceof NXPWebView) {
                    costcontentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
            return;
        }

        NXPCommunityTab tab = getCurrentTab();
        View contentView = contentViews.get(tab);
        if (!(contentView instanceof NXPWebView))
            return;

        int[] location = new int[2];
        contentView.getLocationInWindow(location);
        // Converts the frame bottom into the view's own height. For example, a view top at 200 and
        // a frame bottom of 1100 give a height of 900.
        height -= location[1];

        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Applies the sticky immersive flags that hide the status and navigation bars. It does nothing
     * if the dialog or its window does not exist yet.
     */
    private void hideSystemUi() {
        Dialog dialog = getDialog();
        if (dialog == null)
            return;

        Window window = dialog.getWindow();
        if (window == null)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Navigation Bar 가 만들어진 시기는 API 단위 14 부터 이지만
            // 실제로는 Immersive Mode 가 API 단위 19(KitKat) 부터 사용가능하기 때문에 19 미만일 경우 처리하지 않는다.
            return;
        }

        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Opens the requested thread once the view exists. Maintenance mode and a threadId of 0 (the
     * default when none was passed) both skip this.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        if (view == null || isMaintenanceMode)
            return view;

        Bundle arguments = getArguments();
        if (arguments == null)
            return view;

        long threadId = arguments.getLong(KEY_THREAD_ID, 0);
        if (threadId > 0) {
            showThread(threadId);
        }

        return view;
    }

    /**
     * Builds a fresh NXPCommunityView each time it is called; onConfigurationChanged calls it to
     * replace the dialog content. It carries over the selected tab and reuses the cached content
     * views.
     */
    @Override
    public View createView() {
        // The first build records the orientation that onConfigurationChanged later compares
        // against.
        if (screenOrientation == Configuration.ORIENTATION_UNDEFINED)
            screenOrientation = getResources().getConfiguration().orientation;

        // 모든 Page 종료 전에 먼저 홈 페이지에서 관리하고 있는 View부터 정리한다.
        pauseHomeView();

        // Stays -1 on the first build. On a rebuild it holds the tab that was selected, so the
        // same tab stays selected after rotation.
        int curTabIndex = -1;
        if (communityView != null) {
            curTabIndex = communityView.getSelectedTabIndex();
            // Detaches the old view from this adapter and removes its content views, so the cached
            // views have no parent when the new view adds them.
            communityView.setAdapter(null);
            communityView.removeAllContentViews();
        }

        NXPCommunityView view = (NXPCommunityView) View.inflate(applicationContext, R.layout.nxp_community_view, null);
        view.setMaintenanceMode(isMaintenanceMode);

        communityView = view;

        // 상단 닫기 버튼 이벤트는 점검 중에도 무조건 넣어줍니다.
        view.setOnClickCloseListener(new NXPCommunityView.OnClickCloseListener() {
            @Override
            public void onClickClose() {
                dismiss();
            }
        });

        // In maintenance mode no adapter is set, so no tabs or content are created. Only the close
        // button works.
        if (isMaintenanceMode)
            return view;

        // Maps -1 (first build) to the HOME tab at index 0.
        int tabIndex = (curTabIndex <= 0) ? 0 : curTabIndex;
        view.setAdapter(this);
        view.setSelectedTabIndex(tabIndex);
        view.setOnTabSelectedListener(new NXPTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(NXPTabBar.Tab tab, int index, boolean fromUser) {
                // Only taps by the user reload the profile page. Programmatic selection, such as
                // in showThread or a tabs scheme, does not.
                if (!fromUser)
                    return;

                NXPCommunityTab tabItem = NXPCommunityTab.valueOf(index);
                if (tabItem != NXPCommunityTab.PROFILE)
                    return;

                // 커뮤니티 프로필 탭으로 이동했을 때는 페이지를 다시 로드함
                View contentView = contentViews.get(tabItem);
                if (contentView instanceof NXPWebView) {
                    ((NXPWebView) contentView).load(getProfilePageRequest());
                }
            }

            @Override
            public void onTabReselected(NXPTabBar.Tab tab, int index, boolean fromUser) {

            }

            @Override
            public void onTabUnselected(NXPTabBar.Tab tab, int index, boolean fromUser) {

            }
        });

        resumeHomeView();

        return view;
    }

    /**
     * Paired with pauseHomeView in createView: the home view is paused before the old layout is
     * torn down and resumed after the new one is built.
     */
    private void resumeHomeView() {
        View view = contentViews.get(NXPCommunityTab.HOME);
        if (view instanceof NXPCommunityHomeView) {
            ((NXPCommunityHomeView) view).resume();
        }
    }

    private void pauseHomeView() {
        View view = contentViews.get(NXPCommunityTab.HOME);
        if (view instanceof NXPCommunityHomeView) {
            ((NXPCommunityHomeView) view).pause();
        }
    }

    /**
     * Both show overloads apply immersive mode right after showing.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        showImmersive(manager);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int id = super.show(transaction, tag);
        showImmersive(getFragmentManager());
        return id;
    }

    /**
     * executePendingTransactions forces the show transaction to run now, so getDialog returns the
     * created dialog instead of null.
     */
    private void showImmersive(FragmentManager fm) {
        fm.executePendingTransactions();
        Dialog dialog = getDialog();
        if (dialog == null)
            return;

        Window window = dialog.getWindow();
        if (window == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // Runs after the system UI flags are set, so the window becomes focusable only once it is
        // immersive.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Rebuilds the view only when the orientation value actually changed. Other configuration
     * changes keep the current view and web pages.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;
        if (screenOrientation != orientation) {
            screenOrientation = orientation;

            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.setContentView(createView());
            }
        }
    }

    /**
     * Back first walks the current tab's web history. Only when that history is empty, or the tab
     * is not a web view, does it fall through to the base handling.
     */
    @Override
    public void onBackPressed() {
        NXPCommunityTab tab = getCurrentTab();
        View contentView = contentViews.get(tab);
        if (contentView instanceof NXPWebView) {
            NXPWebView webView = (NXPWebView) contentView;
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Reports a close result with screen name "community" and the ShowCommunity request tag.
     * Clearing the listener makes sure it is reported only once, even if dismiss callbacks repeat.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (closeListener != null) {
            NXToyCloseResult closeResult = new NXToyCloseResult();
            closeResult.screenName = SCREEN_NAME;
            closeResult.requestTag = NXToyRequestTag.ShowCommunity.getValue();
            closeListener.onClose(closeResult);
            closeListener = null;
        }
    }

    /**
     * Returns null when no view exists yet or the selected index is out of range.
     * EnumMap.get(null) returns null, so callers then find no web view and fall through.
     */
    private NXPCommunityTab getCurrentTab() {
        if (communityView == null)
            return null;

        return NXPCommunityTab.valueOf(communityView.getSelectedTabIndex());
    }

    /**
     * Link types that valueOrNullOf does not recognize are ignored. META passes the value to the
     * host and closes the dialog, THREAD parses the value as a thread id, and WEB_LINK opens it
     * outside the app.
     */
    @Override
    public void onClickBanner(NXToyCommunityBanner banner) {
        if (banner == null)
            return;

        NXToyCommunityBanner.NXToyCommunityBannerLinkType linkType = NXToyCommunityBanner.NXToyCommunityBannerLinkType.valueOrNullOf(banner.linkType);
        if (linkType == null)
            return;

        switch (linkType) {
            case META: {
                dispatchMetaResult(banner.linkValue);
                break;
            }
            case THREAD: {
                showThread(banner.linkValue);
                break;
            }
            case WEB_LINK: {
                showWebLink(banner.linkValue);
                break;
            }
        }
    }

    private void showWebLink(String webLink) {
        if (NXStringUtil.isNull(webLink))
            return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            ToyLog.d("Exception while showWebLink :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The dialog is dismissed even when no banner listener is set.
     */
    private void dispatchMetaResult(String metaParam) {
        if (bannerClickListener != null)
            bannerClickListener.onClickBanner(metaParam);

        dismiss();
    }

    @Override
    public void onClickThread(NXToyCommunityThread thread) {
        if (thread == null)
            return;

        showThread(thread.threadId);
    }

    /**
     * A non-numeric id such as "12a" throws NumberFormatException, which is caught, so nothing is
     * opened.
     */
    private void showThread(String threadIdString) {
        if (NXStringUtil.isNull(threadIdString))
            return;

        long threadId = 0;
        try {
            threadId = Long.valueOf(threadIdString);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        showThread(threadId);
    }

    /**
     * Works only when the board web view is already cached, otherwise it returns without selecting
     * the tab. The thread page load starts before the board tab is selected.
     */
    private void showThread(long threadId) {
        int tabIndex = NXPCommunityTab.indexOf(NXPCommunityTab.BOARD);
        if (tabIndex < 0)
            return;

        View contentView = contentViews.get(NXPCommunityTab.BOARD);
        if (!(contentView instanceof NXPWebView))
            return;

        ((NXPWebView) contentView).load(getBoardViewPageRequest(threadId));
        communityView.setSelectedTabIndex(tabIndex);
    }

    /**
     * Tab count equals the number of NXPCommunityTab constants, which is 3.
     */
    @Override
    public int getTabCount() {
        return NXPCommunityTab.size();
    }

    /**
     * In landscape each tab item gets a fixed height from community_tab_size. In portrait, width 0
     * with weight 1 splits the bar evenly, so each of the three tabs takes one third.
     */
    @Override
    public View getTabView(int position) {
        NXPCommunityTab tab = NXPCommunityTab.valueOf(position);
        if (tab == null)
            return null;

        NXPCommunityTabItem tabItem = (NXPCommunityTabItem) View.inflate(applicationContext, R.layout.nxp_community_tab_item, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (isLandscape()) {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.community_tab_size);
        } else {
            layoutParams.width = 0;
            layoutParams.weight = 1.0f;
        }
        tabItem.setLayoutParams(layoutParams);

        switch (tab) {
            case HOME: tabItem.setIconResource(R.drawable.btn_community_home_selector);
                break;
            case BOARD: tabItem.setIconResource(R.drawable.btn_community_board_selector);
                break;
            case PROFILE: tabItem.setIconResource(R.drawable.btn_community_profile_selector);
                break;
        }

        return tabItem;
    }

    /**
     * Returns the cached view for a tab, or creates it on first request. Out-of-range positions
     * return null.
     */
    @Override
    public View getContentView(int position) {
        NXPCommunityTab tab = NXPCommunityTab.valueOf(position);
        if (tab == null)
            return null;

        View costcontentView = contentViews.get(tab);
        boolean isNew = false;
        if (costcontentView == null) {
            isNew = true;
            switch (tab) {
                case HOME: {
                    costcontentView = createHomeView();
                    break;
                }
                case BOARD:
                    costcontentView = createBoardView();
                    break;
                case PROFILE:
                    costcontentView = createProfileView();
                    break;
            }
        }

        if (costcontentView != null) {
            // The current orientation is pushed on every call, so cached views also pick up a
            // rotation when they are reattached.
            if (costcontentView instanceof NXPCommunityContentView) {
                ((NXPCommunityContentView) costcontentView).setScreenOrientation(screenOrientation);
            }

            // A null creation result, for example when no activity is attached, is not cached, so
            // the next call tries again.
            if (isNew)
                contentViews.put(tab, costcontentView);
        }

        return costcontentView;
    }

    /**
     * communityInfo may be null if JSON parsing failed in onCreate. Banner and thread clicks come
     * back to this dialog.
     */
    private View createHomeView() {
        NXPCommunityHomeView view = (NXPCommunityHomeView) View.inflate(applicationContext, R.layout.nxp_community_home_view, null);
        view.setCommunityInfo(communityInfo);
        view.setBannerListener(this);
        view.setThreadListener(this);

        return view;
    }

    /**
     * Returns null when isNotRunningActivity reports true. Otherwise it creates the board web view
     * and starts loading the board main page.
     */
    private View createBoardView() {
        if (isNotRunningActivity())
            return null;

        Activity activity = getActivity();
        final NXPCommunityWebView costcontentView = new NXPCommunityWebView(activity);
        costcontentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Uploads from this tab are checked against the 10 MB board limit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // Android 5 미만이면 파일 선택을 처리하기 위한 자체 작업들을 붙인다
            String checkPermissionDialogTitle = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_community_runtime_permission_title);
            NXPToyGalleryJsInterface jsInterface = new NXPToyGalleryJsInterface(activity, checkPermissionDialogTitle, new NXPToyGalleryJsInterface.NXPToyGalleryJsListener() {
                @Override
                public void onResult(String resultUri, String resultType) {
                    // resultUri: 선택한 이미지 uri
                    // resultType: data type. image or file

                    // 실제 썸네일 삽입
                    executeUploadFileTask(resultUri, MAX_UPLOAD_FILE_SIZE, costcontentView);
                }
            });
            costcontentView.addJavascriptInterface(jsInterface);
        }

        costcontentView.load(getBoardMainPageRequest());

        return costcontentView;
    }

    /**
     * Same as the board view, but it checks for a null activity instead, uses the 1 MB profile
     * image limit, and loads the profile page.
     */
    private View createProfileView() {
        final Activity activity = getActivity();
        if (activity == null)
            return null;

        final NXPCommunityWebView costcontentView = new NXPCommunityWebView(activity);
        costcontentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // Android 5 미만이면 파일 선택을 처리하기 위한 자체 작업들을 붙인다
            String checkPermissionDialogTitle = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_community_runtime_permission_title);
            NXPToyGalleryJsInterface jsInterface = new NXPToyGalleryJsInterface(activity, checkPermissionDialogTitle, new NXPToyGalleryJsInterface.NXPToyGalleryJsListener() {
                @Override
                public void onResult(String resultUri, String resultType) {
                    // resultUri: 선택한 이미지 uri
                    // resultType: data type. image or file

                    // 실제 썸네일 삽입
                    executeUploadFileTask(resultUri, MAX_PROFILE_IMAGE_SIZE, costcontentView);
                }
            });
            costcontentView.addJavascriptInterface(jsInterface);
        }

        costcontentView.load(getProfilePageRequest());
        return costcontentView;
    }

    /**
     * Each page request is the community server URL plus an /sdk/ path plus the session query from
     * getParams, with the scheme actions attached.
     */
    private NXPWebURLRequest getBoardMainPageRequest() {
        String url = getCommunityUrl() + "/sdk/board_main?" + getParams();
        NXPWebURLRequest request = new NXPWebURLRequest(url);
        setCommunitySchemeActions(request);
        return request;
    }

    private NXPWebURLRequest getBoardViewPageRequest(long threadId) {
        String url = getCommunityUrl() + "/sdk/board_view?" + getParams(threadId);
        NXPWebURLRequest request = new NXPWebURLRequest(url);
        setCommunitySchemeActions(request);
        return request;
    }

    private NXPWebURLRequest getProfilePageRequest() {
        String url = getCommunityUrl() + "/sdk/profile?" + getParams();
        NXPWebURLRequest request = new NXPWebURLRequest(url);
        setCommunitySchemeActions(request);
        return request;
    }

    /**
     * Every page request gets the same three scheme actions, so a link, tab switch or maintenance
     * signal works from any loaded page.
     */
    private void setCommunitySchemeActions(@NonNull NXPWebURLRequest request) {
        request.setSchemeAction(COMMUNITY_SCHEME_LINK, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String url) {
                processLinkScheme(url);
            }
        });
        request.setSchemeAction(COMMUNITY_SCHEME_TABS, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String url) {
                processTabScheme(url);
            }
        });
        request.setSchemeAction(COMMUNITY_SCHEME_MAINTENANCE, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String url) {
                processMaintenanceScheme();
            }
        });
    }

    /**
     * Base URL of the Community server type from the application config, shared by the page and
     * upload URLs.
     */
    private String getCommunityUrl() {
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community).getUrl();
    }

    // 서브 페이지 호출 시 전달해야 하는 파라미터 목록
    private String getParams() {
        return getParams(0);
    }

    /**
     * For a user who is not logged in this yields
     * serviceID=S&npsn=&token=&type=sdk&country=C&clientID=K&isGuest=true. npsn and token are left
     * empty only in the not-logged-in case, so a guest still sends them. A thread id above 0 adds
     * &thread=N.
     */
    private String getParams(long threadId) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        long npsn = session.getNpsn();
        String token = session.getNptoken();
        NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(NXToySessionManager.getInstance().getSession().getType());
        // isGuest is true both for guests and for users who are not logged in.
        boolean isGuest = loginType == NXToyLoginType.LoginTypeNotLogined || loginType == NXToyLoginType.LoginTypeGuest;

        StringBuilder builder = new StringBuilder();
        builder.append("serviceID=").append(session.getServiceId());
        builder.append("&npsn=");
        if (loginType != NXToyLoginType.LoginTypeNotLogined)
            builder.append(npsn);
        builder.append("&token=");
        if (loginType != NXToyLoginType.LoginTypeNotLogined)
            builder.append(token);
        builder.append("&type=").append("sdk");
        builder.append("&country=").append(NXToyLocaleManager.getInstance(applicationContext).getCountry().getCountryCode());
        builder.append("&clientID=").append(NXToyCommonPreferenceController.getInstance().getServiceClientId());
        builder.append("&isGuest=").append((isGuest) ? "true" : "false");
        if (threadId > 0)
            builder.append("&thread=").append(threadId);

        return builder.toString();
    }

    private void processLinkScheme(String urlScheme) {
        if (isNotRunningActivity())
            return;

        if (NXStringUtil.isNull(urlScheme))
            return;

        int schemeLen = COMMUNITY_SCHEME_LINK.length();
        // A string no longer than the prefix has no target after it.
        if (urlScheme.length() <= schemeLen)
            return;

        String url = urlScheme.substring(schemeLen);
        String decodedUrl = null;
        try {
            decodedUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            ToyLog.d("failed url decoding(" + url + ") : " + e.getMessage());
            e.printStackTrace();
        }

        if (NXStringUtil.isNull(decodedUrl))
            return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodedUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            getActivity().startActivity(intent);
        } catch (Exception e) {
            ToyLog.d("failed to open in external browser:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void processTabScheme(String urlScheme) {
        if (isNotRunningActivity() || communityView == null)
            return;

        if (NXStringUtil.isNull(urlScheme))
            return;

        int schemeLen = COMMUNITY_SCHEME_TABS.length();
        if (urlScheme.length() <= schemeLen)
            return;

        Uri uri = Uri.parse(urlScheme);
        String path = uri.getPath();
        if (path == null)
            return;

        int indexOfTabs = path.indexOf("tabs/");
        if (indexOfTabs < 0)
            return;

        // Skips the five characters of "tabs/".
        indexOfTabs += 5;
        // Uppercasing is needed because NXPCommunityTab.indexOf compares case-sensitively against
        // the constant names.
        String tabName = path.substring(indexOfTabs).toUpperCase();

        int tabIndex = NXPCommunityTab.indexOf(tabName);
        if (tabIndex < 0)
            return;

        NXPCommunityTab tab = NXPCommunityTab.valueOf(tabIndex);
        if (tab == null)
            return;

        // 탭 변경은 먼저 처리하고
        communityView.setSelectedTabIndex(tabIndex);

        // 각 Tab에서 필요한 페이지로 이동
        View contentView = contentViews.get(tab);
        if (!(contentView instanceof NXPWebView))
            return;

        // getQueryParameter already decodes the value once, and the URLDecoder call below decodes
        // it again, so a%252Fb arrives as a%2Fb and ends up as a/b.
        String urlParam = uri.getQueryParameter("url");
        if (urlParam == null)
            return;

        String url = null;
        try {
            url = URLDecoder.decode(urlParam, "UTF-8");
        } catch (Exception e) {
            ToyLog.d("failed url decoding(" + urlParam + ") : " + e.getMessage());
            e.printStackTrace();
        }

        // The decoded value is a path relative to the community /sdk/ pages.
        if (NXStringUtil.isNotNull(url))
            ((NXPWebView) contentView).load(getCommunityUrl() + "/sdk/" + url);
    }

    /**
     * Only sets the flag and switches the current view to maintenance display. Cached tab views
     * are kept, and the next createView builds the maintenance-only layout.
     */
    private void processMaintenanceScheme() {
        if (isNotRunningActivity() || communityView == null)
            return;

        isMaintenanceMode = true;
        communityView.setMaintenanceMode(isMaintenanceMode);
    }

    /**
     * Resolves the picked URI to a file, checks it against limitSize, and either shows a size
     * alert or starts the upload. The reply is delivered to the web view that requested it.
     */
    private void executeUploadFileTask(String resultUri, final long limitSize, final NXPCommunityWebView costcontentView) {
        if (isNotRunningActivity())
            return;

        if (NXStringUtil.isNull(resultUri))
            return;

        final Activity activity = getActivity();
        File file = null;
        try {
            file = NXFileUtil.uriToFile(activity, Uri.parse(resultUri));
        } catch (Exception e) {
            ToyLog.d("failed uriToFile(" + resultUri + ") : " + e.getMessage());
            e.printStackTrace();
        }

        // Resolution failures and missing files end the flow silently, with no message to the
        // page.
        if (file == null || !file.exists())
            return;

        if (file.length() > limitSize) {
            // Integer division for the alert text: 10,485,760 / 1024 / 1024 = 10 and 1,048,576
            // gives 1.
            long limitSizeMB = limitSize / 1024 / 1024;
            NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
            String message = String.format(localeManager.getString(R.string.npres_community_image_size_limit_message), limitSizeMB);
            new NXPAlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(localeManager.getString(R.string.confirm), null)
                    .create()
                    .show();
            return;
        }

        // The listener runs on the main thread from onPostExecute, where calling into the web view
        // is allowed.
        new UploadFileTask(activity, file, new UploadFileTaskListener() {
            @Override
            public void processResult(String result) {
                String data = result;
                // A failed upload or a non-200 reply arrives as null and is passed to the page as
                // an empty string.
                if (data == null)
                    data = "";

                // 자바스크립트 문자열 리터럴 안에 넣기 위해 이스케이프한다
                data = data.replace("\\", "\\\\").replace("'", "\\'");

                String jsFuncString = "javascript:imgInputData('" + data + "');";
                costcontentView.evaluateJavascript(jsFuncString);
            }
        }).execute();
    }

    private interface UploadFileTaskListener {
        void processResult(String result);
    }

    /**
     * A static nested class, so it has no implicit reference to the dialog. The context is held
     * weakly and is used only to build the upload URL.
     */
    private static class UploadFileTask extends AsyncTask<Void, Void, String> {

        private WeakReference<Context> weakContext;

        private File file;

        private UploadFileTaskListener listener;

        UploadFileTask(@NonNull Context context, @NonNull File file, UploadFileTaskListener listener) {
            weakContext = new WeakReference<Context>(context);
            this.file = file;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return uploadFile(file);
        }

        /**
         * Sends one multipart part named "file": a --boundary line, the headers, a blank line, the
         * raw file bytes, then the closing --boundary-- line. It returns the reply body on HTTP
         * 200 and null otherwise.
         */
        private String uploadFile(final File file) {
            String response = null;

            HttpURLConnection urlConn = null;
            DataOutputStream dataOutput = null;
            FileInputStream fileInputStream = null;

            final String lineEnd = "\r\n";
            final String twoHyphens = "--";
            final String boundary = "*******boundary*******";

            URL url = null;
            try {
                String urlString = getFileUploadURL();
                if (NXStringUtil.isNull(urlString))
                    return null;

                url = new URL(urlString);
            } catch (Exception e) {
                ToyLog.d("file upload url exception : " + e.getMessage());
                e.printStackTrace();
            }

            // A null or empty URL, for example after the context was collected, skips the upload.
            if (url == null)
                return null;

            try {
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");
                urlConn.setRequestProperty("Connection", "Keep-Alive");
                urlConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                urlConn.setRequestProperty("Accept", "application/json");
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);

                // The file name is URL-encoded for the header, so a space becomes "+".
                String encodedFileName = URLEncoder.encode(file.getName(), "UTF-8");

                dataOutput = new DataOutputStream(urlConn.getOutputStream());
                dataOutput.writeBytes(twoHyphens + boundary + lineEnd);
                dataOutput.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + encodedFileName + "\"" + lineEnd);
                dataOutput.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName()) + lineEnd);
                dataOutput.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
                dataOutput.writeBytes(lineEnd);
                dataOutput.flush();

                // create a buffer of maximum size
                int bytesRead;
                // The file is copied in chunks of 65,535 bytes. A 10,485,760-byte file takes 160
                // full reads plus one of 160 bytes.
                int maxBufferSize = 65535;
                byte[] buffer;

                buffer = new byte[maxBufferSize];

                // read file and write it into form...
                fileInputStream = new FileInputStream(file);
                while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                    dataOutput.write(buffer, 0, bytesRead);
                }

                dataOutput.writeBytes(lineEnd);
                dataOutput.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                dataOutput.flush();

                // getResponseCode completes the request. Only a 200 reply body is read.
                int serverResponseCode = urlConn.getResponseCode();

                if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                    response = streamToString(urlConn.getInputStream());
                }
            } catch (Exception e) {
                ToyLog.d("Exception while uploading file : " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (urlConn != null) {
                    urlConn.disconnect();
                }

                if (dataOutput != null) {
                    try {
                        dataOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return response;
        }

        /**
         * Builds the upload endpoint with the same session fields as getParams, without clientID,
         * isGuest or thread. It returns null once the context has been collected.
         */
        private String getFileUploadURL() {
            Context context = weakContext.get();
            if (context == null)
                return null;

            NXToySession session = NXToySessionManager.getInstance().getSession();
            NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(session.getType());

            StringBuilder url = new StringBuilder();
            url.append(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community).getUrl());
            url.append("/api/v1/community/upload?");
            url.append("serviceID=").append(session.getServiceId());
            url.append("&npsn=");
            if (loginType != NXToyLoginType.LoginTypeNotLogined)
                url.append(session.getNpsn());
            url.append("&token=");
            if (loginType != NXToyLoginType.LoginTypeNotLogined)
                url.append(session.getNptoken());
            url.append("&type=").append("sdk");
            url.append("&country=").append(NXToyLocaleManager.getInstance(context.getApplicationContext()).getCountry().getCountryCode());

            return url.toString();
        }

        /**
         * Lines are joined without separators, so a multi-line reply becomes one line. This also
         * keeps raw newlines out of the JavaScript string built from it.
         */
        private String streamToString(@NonNull InputStream is) {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                ToyLog.d("Exception while converting input stream to string : " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return sb.toString();
        }

        /**
         * Delivers the result, which may be null, to the listener on the main thread.
         */
        @Override
        protected void onPostExecute(String result) {
            if (listener != null)
                listener.processResult(result);
        }
    }

    /**
     * Declaration order sets the tab indices: HOME 0, BOARD 1, PROFILE 2. These must match the
     * order of the tab bar positions.
     */
    enum NXPCommunityTab {
        HOME,
        BOARD,
        PROFILE;

        static int size() {
            return NXPCommunityTab.values().length;
        }

        /**
         * Returns null instead of throwing for positions outside 0 to 2, which callers treat as
         * "no tab".
         */
        @Nullable
        static NXPCommunityTab valueOf(int position) {
            NXPCommunityTab[] values = NXPCommunityTab.values();
            if (position < 0 || position >= values.length)
                return null;

            return values[position];
        }

        /**
         * Returns the ordinal of the tab, or -1 if it is not found.
         */
        static int indexOf(@NonNull NXPCommunityTab tab) {
            NXPCommunityTab[] values = NXPCommunityTab.values();

            for (int i = 0; i < values.length; i++) {
                if (values[i] != tab)
                    continue;

                return i;
            }
            return -1;
        }

        /**
         * Matches exactly against the constant names, so "board" returns -1 while "BOARD" returns
         * 1. A null or empty name also returns -1.
         */
        static int indexOf(String name) {
            if (NXStringUtil.isNull(name))
                return -1;

            NXPCommunityTab[] values = NXPCommunityTab.values();

            for (int i = 0; i < values.length; i++) {
                if (!name.equals(values[i].name()))
                    continue;

                return i;
            }

            return -1;
        }
    }
}
