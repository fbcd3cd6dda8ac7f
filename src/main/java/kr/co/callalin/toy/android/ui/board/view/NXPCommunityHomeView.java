/*
 * Lays out the community home in up to two slots, place1 and place2, and picks their content and
 * arrangement from the home type in the community result. setCommunityInfo fills the slots through
 * one of four prepare methods. Once an orientation is known, it also passes that orientation to
 * the visible slots and rebuilds their layout params. setScreenOrientation does the same when the
 * orientation changes, so the two calls may come in either order. A lone visible place1 fills the
 * view, while two visible slots sit side by side in landscape and stacked otherwise; showing or
 * hiding this view resumes or pauses both slots.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

public class NXPCommunityHomeView extends NXPConstraintLayout implements NXPCommunityContentView {
    private NXPCommunityHomeContentView place1;
    private NXPCommunityHomeContentView place2;

    /**
     * Stored even when it or its home part is null; in that case setCommunityInfo leaves the slots
     * as they were.
     */
    private NXToyGetCommunityResult communityInfo;
    /**
     * Last reported orientation; while it is UNDEFINED, setCommunityInfo skips the orientation and
     * layout work.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    public NXPCommunityHomeView(Context context) {
        super(context);
    }

    public NXPCommunityHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        place1 = (NXPCommunityHomeContentView) findViewById(R.id.place1);
        place2 = (NXPCommunityHomeContentView) findViewById(R.id.place2);
    }

    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        if (place1 != null) {
            place1.setBannerListener(bannerListener);
        }

        if (place2 != null) {
            place2.setBannerListener(bannerListener);
        }
    }

    public void setThreadListener(NXPCommunityThreadListener threadListener) {
        if (place1 != null) {
            place1.setThreadListener(threadListener);
        }

        if (place2 != null) {
            place2.setThreadListener(threadListener);
        }
    }

    public void resume() {
        if (place1 != null) {
            place1.resume();
        }

        if (place2 != null) {
            place2.resume();
        }
    }

    public void pause() {
        if (place1 != null) {
            place1.pause();
        }

        if (place2 != null) {
            place2.pause();
        }
    }

    public void setCommunityInfo(NXToyGetCommunityResult communityInfo) {
        this.communityInfo = communityInfo;
        if (this.communityInfo == null || this.communityInfo.communityHome == null) {
            return;
        }

        // An unknown or missing home type leaves the slots untouched.
        NXToyCommunityHome.NXToyCommunityHomeType type = NXToyCommunityHome.NXToyCommunityHomeType.valueOrNullOf(this.communityInfo.communityHome.communityHomeType);
        if (type == null) {
            return;
        }

        switch (type) {
            case TYPE1: {
                prepareHomeType1();
            }
            break;

            case TYPE2: {
                prepareHomeType2();
            }
            break;

            case TYPE3: {
                prepareHomeType3();
            }
            break;

            case TYPE4: {
                prepareHomeType4();
            }
            break;
        }

        // Runs only after setScreenOrientation has reported an orientation; until then the layout
        // is built when the orientation first arrives.
        if (orientation != Configuration.ORIENTATION_UNDEFINED) {
            if (place1 != null && place1.getVisibility() == View.VISIBLE) {
                place1.setScreenOrientation(orientation);
            }

            if (place2 != null && place2.getVisibility() == View.VISIBLE) {
                place2.setScreenOrientation(orientation);
            }

            layoutContentView();
        }
    }

    /**
     * Type 1: a single full banner in place1, which then takes the whole view; place2 is hidden.
     */
    private void prepareHomeType1() {
        if (place2 != null) {
            place2.setVisibility(View.GONE);
        }

        if (place1 == null) {
            return;
        }

        List<NXToyCommunityBanner> banners = null;
        if (communityInfo.communityHome.place1 != null) {
            banners = communityInfo.communityHome.place1.banners;
        }

        place1.showFullBanner(banners);
    }

    /**
     * Type 2: a full banner in place1 plus a banner list in place2, with the list's portrait and
     * landscape ratio strings given in that order.
     */
    private void prepareHomeType2() {
        List<NXToyCommunityBanner> banners1 = null;
        if (communityInfo.communityHome.place1 != null) {
            banners1 = communityInfo.communityHome.place1.banners;
        }
        place1.showFullBanner(banners1);

        List<NXToyCommunityBanner> banners2 = null;
        if (communityInfo.communityHome.place2 != null) {
            banners2 = communityInfo.communityHome.place2.banners;
        }
        place2.showBannerList(banners2, "820:218", "940:218");
    }

    /**
     * Type 3: a banner list alone in place1, with its own portrait and landscape ratios.
     */
    private void prepareHomeType3() {
        if (place2 != null) {
            place2.setVisibility(View.GONE);
        }

        if (place1 == null) {
            return;
        }

        List<NXToyCommunityBanner> banners = null;
        if (communityInfo.communityHome.place1 != null) {
            banners = communityInfo.communityHome.place1.banners;
        }

        place1.showBannerList(banners, "1640:480", "940:480");
    }

    /**
     * Type 4: a full banner in place1 and, in place2, a thread list titled with the result's
     * userTitle.
     */
    private void prepareHomeType4() {
        List<NXToyCommunityBanner> banners = null;
        if (communityInfo.communityHome.place1 != null) {
            banners = communityInfo.communityHome.place1.banners;
        }
        place1.showFullBanner(banners);

        List<NXToyCommunityThread> threads = null;
        if (communityInfo.communityHome.place2 != null) {
            threads = communityInfo.communityHome.place2.threads;
        }
        place2.showThreadList(communityInfo.userTitle, threads);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        // A repeated orientation is ignored here.
        if (this.orientation == orientation) {
            return;
        }

        this.orientation = orientation;
        // Only visible slots are told the orientation; a slot made visible later is told it in
        // setCommunityInfo.
        if (place1 != null && place1.getVisibility() == View.VISIBLE) {
            place1.setScreenOrientation(this.orientation);
        }

        if (place2 != null && place2.getVisibility() == View.VISIBLE) {
            place2.setScreenOrientation(this.orientation);
        }

        // The layout is also rebuilt in setCommunityInfo once an orientation has been reported.
        layoutContentView();
    }

    /**
     * Does nothing while place1 is hidden. If place2 is hidden, place1 takes the whole view. If
     * both are shown, landscape places them side by side and any other orientation stacks them.
     */
    private void layoutContentView() {
        if (place1 == null || place1.getVisibility() != View.VISIBLE) {
            return;
        }

        if (place2 == null || place2.getVisibility() != View.VISIBLE) {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            place1.setLayoutParams(params);
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutLandscapeContentView();
            } else {
                layoutPortraitContentView();
            }
        }
    }

    /**
     * Side by side: place1 is as tall as the view, and its 820:820 ratio on a MATCH_CONSTRAINT
     * width makes it as wide as it is tall. place2 spans from place1's right edge to this view's
     * right edge.
     */
    private void layoutLandscapeContentView() {
        {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            params.dimensionRatio = "820:820";
            place1.setLayoutParams(params);
        }

        {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            params.leftToRight = R.id.place1;
            params.rightToRight = this.getId();
            place2.setLayoutParams(params);
        }
    }

    /**
     * Stacked: place1 spans the full width and takes its height from the 940:820 ratio, so 940 px
     * wide gives 820 px tall. place2 fills from place1's bottom down to this view's bottom.
     */
    private void layoutPortraitContentView() {
        {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            params.dimensionRatio = "940:820";
            place1.setLayoutParams(params);
        }

        {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            params.topToBottom = R.id.place1;
            params.bottomToBottom = this.getId();
            place2.setLayoutParams(params);
        }
    }

    /**
     * Hiding the whole home view pauses both slots and showing it resumes them; resume restarts
     * only full banners that are visible.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            resume();
        } else {
            pause();
        }
    }
}
