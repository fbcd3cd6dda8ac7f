/*
 * Fills one home-screen slot with exactly one of three child views: a looping full banner, a
 * banner list or a thread list. Each show method fills the chosen child, makes it visible, hides
 * the other two and makes the slot itself visible. It also records the chosen child, so
 * setScreenOrientation reaches only that child. Listeners are passed through to the children that
 * use them, and resume and pause only drive the full banner's auto-scroll.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPFrameLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

public class NXPCommunityHomeContentView extends NXPFrameLayout implements NXPCommunityContentView {
    /**
     * The child made visible by the last show call; it stays null until one is shown, and until
     * then orientation changes are dropped.
     */
    private NXPCommunityContentView contentView;

    private NXPCommunityFullBannerView fullBannerView;
    private NXPCommunityBannerListView bannerListView;
    private NXPCommunityThreadListView threadListView;

    public NXPCommunityHomeContentView(Context context) {
        super(context);
    }

    public NXPCommunityHomeContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityHomeContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        fullBannerView = (NXPCommunityFullBannerView) findViewById(R.id.full_banner_view);
        bannerListView = (NXPCommunityBannerListView) findViewById(R.id.banner_list_view);
        threadListView = (NXPCommunityThreadListView) findViewById(R.id.thread_list_view);
    }

    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        if (fullBannerView != null) {
            fullBannerView.setBannerListener(bannerListener);
        }

        if (bannerListView != null) {
            bannerListView.setBannerListener(bannerListener);
        }
    }

    public void setThreadListener(NXPCommunityThreadListener threadListener) {
        if (threadListView != null) {
            threadListView.setThreadListener(threadListener);
        }
    }

    /**
     * Only the full banner auto-scrolls, and only while it is the visible child; a hidden full
     * banner has already stopped its timer through its own setVisibility.
     */
    public void resume() {
        if (fullBannerView != null && fullBannerView.getVisibility() == View.VISIBLE) {
            fullBannerView.startAutoScroll();
        }
    }

    public void pause() {
        if (fullBannerView != null && fullBannerView.getVisibility() == View.VISIBLE) {
            fullBannerView.stopAutoScroll();
        }
    }

    /**
     * Banners are set before the view is made visible, so the visibility change arms auto-scroll
     * against the new adapter.
     */
    public void showFullBanner(List<NXToyCommunityBanner> banners) {
        if (fullBannerView != null) {
            fullBannerView.setBanners(banners);
            fullBannerView.setVisibility(View.VISIBLE);

            contentView = fullBannerView;
        }

        if (bannerListView != null) {
            bannerListView.setVisibility(View.GONE);
        }

        if (threadListView != null) {
            threadListView.setVisibility(View.GONE);
        }

        setVisibility(View.VISIBLE);
    }

    public void showBannerList(List<NXToyCommunityBanner> banners, String dimensionRatioPortrait, String dimensionRatioLandscape) {
        if (bannerListView != null) {
            bannerListView.setDimensionRatio(dimensionRatioPortrait, dimensionRatioLandscape);
            bannerListView.setBanners(banners);
            bannerListView.setVisibility(View.VISIBLE);

            contentView = bannerListView;
        }

        // Hiding the full banner goes through its setVisibility override and stops its auto-scroll
        // timer.
        if (fullBannerView != null) {
            fullBannerView.setVisibility(View.GONE);
        }

        if (threadListView != null) {
            threadListView.setVisibility(View.GONE);
        }

        setVisibility(View.VISIBLE);
    }

    public void showThreadList(String title, List<NXToyCommunityThread> threads) {
        if (threadListView != null) {
            threadListView.setTitle(title);
            threadListView.setThreads(threads);
            threadListView.setVisibility(View.VISIBLE);

            contentView = threadListView;
        }

        if (fullBannerView != null) {
            fullBannerView.setVisibility(View.GONE);
        }

        if (bannerListView != null) {
            bannerListView.setVisibility(View.GONE);
        }

        setVisibility(View.VISIBLE);
    }

    /**
     * Only the current child gets the orientation; hidden children are not told.
     */
    @Override
    public void setScreenOrientation(int orientation) {
        if (contentView != null) {
            contentView.setScreenOrientation(orientation);
        }
    }
}
