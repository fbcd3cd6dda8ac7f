/*
 * Shows a swipeable, looping strip of banners with a dot indicator and a timed auto-advance. When
 * there is more than one banner, the adapter adds a copy of the last banner before the first and a
 * copy of the first banner after the last. When a swipe or an auto step settles on one of these
 * copies, the pager jumps without animation to the real page that shows the same banner, so paging
 * wraps around. selectedPageIndex is updated in onPageSelected and read by the auto-scroll step,
 * the wrap-around jump and the indicator mapping. Each settle rearms a five-second timer, and
 * dragging or hiding the view cancels it.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

public class NXPCommunityFullBannerView
        extends NXPConstraintLayout
        implements NXPCommunityContentView, android.support.v4.view.ViewPager.OnPageChangeListener {
    private NXPCommunityPageIndicator pageIndicator;
    private ViewPager viewPager;

    private BannerViewPagerAdapter pagerAdapter;

    private NXPCommunityBannerListener bannerListener;

    /**
     * Pager position of the page last selected, copy pages included; setBanners starts it at 1,
     * the first real page, or at 0 when there are fewer than two banners.
     */
    private int selectedPageIndex;

    private Handler autoScrollHandler;
    /**
     * Delay in milliseconds between scheduling an auto-scroll step and the pager moving one page
     * forward.
     */
    private static final int autoScrollInterval = 5000;

    /**
     * Moves forward one page with animation and does not reschedule itself;
     * onPageScrollStateChanged arms the next step once the scroll goes idle. Example: with 3
     * banners (5 pages) on page 3, it moves to page 4, the copy of the first banner, and the idle
     * handler then jumps to page 1.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewPager == null || pagerAdapter == null) {
                return;
            }

            if (pagerAdapter.getCount() <= 1) {
                return;
            }

            viewPager.setCurrentItem(selectedPageIndex + 1);
        }
    };

    public NXPCommunityFullBannerView(Context context) {
        super(context);
    }

    public NXPCommunityFullBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityFullBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        pageIndicator = (NXPCommunityPageIndicator) findViewById(R.id.page_indicator);

        viewPager = (ViewPager) findViewById(R.id.banner_view_pager);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }

        // Bound to the main looper, so the delayed step runs on the UI thread, where the pager may
        // be changed.
        autoScrollHandler = new Handler(Looper.getMainLooper());
    }

    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    private void notifyOnClickBanner(NXToyCommunityBanner banner) {
        if (bannerListener != null) {
            bannerListener.onClickBanner(banner);
        }
    }

    /**
     * Builds a new adapter on every call, so cached page views from earlier banners are dropped; a
     * null list counts as zero banners.
     */
    public void setBanners(List<NXToyCommunityBanner> banners) {
        int bannerCount = 0;
        if (banners != null) {
            bannerCount = banners.size();
        }

        if (viewPager != null) {
            BannerViewPagerAdapter pagerAdapter = new BannerViewPagerAdapter(banners);
            viewPager.setAdapter(pagerAdapter);
            this.pagerAdapter = pagerAdapter;

            // With several banners, page 0 is the copy of the last banner, so the first real
            // banner is at page 1. selectedPageIndex is set directly so the auto-scroll step
            // starts from the right page.
            if (bannerCount > 1) {
                viewPager.setCurrentItem(1, false);
                selectedPageIndex = 1;
            } else {
                viewPager.setCurrentItem(0, false);
                selectedPageIndex = 0;
            }
        }

        if (pageIndicator != null) {
            // The indicator gets one dot per real banner, not one per pager page.
            pageIndicator.setPageCount(bannerCount);
        }
    }

    /**
     * Ties auto-scroll to visibility: VISIBLE arms the timer, and GONE or INVISIBLE cancels it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    /**
     * Does nothing until setBanners has installed an adapter with more than one page.
     */
    public void startAutoScroll() {
        if (pagerAdapter == null) {
            return;
        }

        if (pagerAdapter.getCount() <= 1) {
            return;
        }

        // Removing first keeps at most one step pending, so repeated calls restart the five-second
        // wait instead of stacking steps.
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
        autoScrollHandler.postDelayed(autoScrollRunnable, autoScrollInterval);
    }

    public void stopAutoScroll() {
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        // Forwarded to the adapter, which redraws every page only when the orientation actually
        // changes.
        if (pagerAdapter != null) {
            pagerAdapter.setOrientation(orientation);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Maps a pager position to a real banner index for the indicator. Example with 3 banners (5
     * pages): position 0 gives 2 (pageCount - 3, the last banner), position 4 gives 0, and
     * positions 1 to 3 give 0 to 2.
     */
    @Override
    public void onPageSelected(int position) {
        // Recorded before the checks, so the auto-scroll step and the idle handler see the latest
        // position even when the indicator is not updated.
        selectedPageIndex = position;
        if (pagerAdapter == null || pageIndicator == null) {
            return;
        }

        int pageCount = pagerAdapter.getCount();
        if (pageCount <= 1) {
            return;
        }

        int pageIndex = 0;
        if (selectedPageIndex <= 0) {
            pageIndex = pageCount - 3;
        } else if (selectedPageIndex >= pageCount - 1) {
            pageIndex = 0;
        } else {
            pageIndex = selectedPageIndex - 1;
        }

        pageIndicator.setCurrentIndex(pageIndex);
    }

    /**
     * When a scroll comes to rest on a copy page, the pager moves without animation to the real
     * page with the same banner: 0 goes to pageCount - 2 and pageCount - 1 goes to 1. Auto-scroll
     * is then rearmed; a drag cancels it until the scroll is idle again.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (pagerAdapter == null) {
            return;
        }

        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE: {
                int pageCount = pagerAdapter.getCount();
                if (pageCount <= 1) {
                    return;
                }

                if (selectedPageIndex == 0) {
                    viewPager.setCurrentItem(pageCount - 2, false);
                } else if (selectedPageIndex == pageCount - 1) {
                    viewPager.setCurrentItem(1, false);
                }

                startAutoScroll();
            }
            break;

            case ViewPager.SCROLL_STATE_DRAGGING: {
                stopAutoScroll();
            }
            break;

            // Settling needs no action; the idle state that follows does the work.
            case ViewPager.SCROLL_STATE_SETTLING: {
            }
            break;
        }
    }

    /**
     * Pager adapter with pageCount = n + 2 pages for n > 1 banners and n pages otherwise, plus a
     * per-position cache of inflated banner item views.
     */
    class BannerViewPagerAdapter extends PagerAdapter {

        private final List<NXToyCommunityBanner> banners;
        /**
         * Keyed by pager position. destroyItem only detaches a view, so a revisited position
         * reuses the same view and its click listener.
         */
        private SparseArray<NXPCommunityBannerItem> cachedBannerItems = new SparseArray<>();

        /**
         * Last orientation pushed in; it is applied to an item each time that item is
         * instantiated.
         */
        private int orientation = Configuration.ORIENTATION_UNDEFINED;

        private final int pageCount;

        BannerViewPagerAdapter(List<NXToyCommunityBanner> banners) {
            this.banners = banners;
            int bannerCount = 0;
            if (this.banners != null) {
                bannerCount = this.banners.size();
            }

            // Example: 3 banners give 5 pages, 1 banner gives 1 page and 0 banners give none, so
            // no wrap-around copies are added below two banners.
            this.pageCount = bannerCount > 1 ? bannerCount + 2 : bannerCount;
        }

        void setOrientation(int orientation) {
            if (this.orientation == orientation) {
                return;
            }
            this.orientation = orientation;
            // Because getItemPosition returns POSITION_NONE, this makes the pager destroy and
            // re-instantiate every page, and setBanner then applies the new orientation.
            notifyDataSetChanged();
        }

        /**
         * Maps a pager position to a banner: with 3 banners (5 pages), positions 0 to 4 give
         * banners 2, 0, 1, 2, 0. Any other position returns null.
         */
        private NXToyCommunityBanner getBanner(int positionIndex) {
            if (pageCount == 0) {
                return null;
            }

            if (pageCount == 1) {
                if (positionIndex == 0) {
                    return this.banners.get(positionIndex);
                }
            } else {
                if (positionIndex == 0) {
                    return this.banners.get(this.banners.size() - 1);
                } else if (positionIndex > 0 && positionIndex < pageCount - 1) {
                    return this.banners.get(positionIndex - 1);
                } else if (positionIndex == pageCount - 1) {
                    return this.banners.get(0);
                }
            }

            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            NXPCommunityBannerItem bannerItem = cachedBannerItems.get(position);
            if (bannerItem == null) {
                bannerItem = (NXPCommunityBannerItem) View.inflate(getContext(), R.layout.nxp_community_banner_item, null);
                bannerItem.setOnClickBannerListener(new NXPCommunityBannerItem.OnClickBannerListener() {
                    @Override
                    public void onClickBanner(NXToyCommunityBanner banner) {
                        NXPCommunityFullBannerView.this.notifyOnClickBanner(banner);
                    }
                });
                cachedBannerItems.put(position, bannerItem);
            }

            // Runs on every instantiation, cached view or not, so the item shows the current
            // orientation.
            bannerItem.setBanner(getBanner(position), orientation);
            container.addView(bannerItem);
            return bannerItem;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((NXPCommunityBannerItem) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reports every page as changed, so notifyDataSetChanged rebuilds all of them.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The item view itself is the key object that instantiateItem returns.
            return view == object;
        }
    }
}
