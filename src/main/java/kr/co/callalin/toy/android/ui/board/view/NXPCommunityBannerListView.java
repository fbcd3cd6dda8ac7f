/*
 * Lists community banners vertically in a RecyclerView and forwards taps on them to an
 * NXPCommunityBannerListener. The public setters pass their values to the adapter only if initView
 * found the recycler view; otherwise they do nothing. The adapter keeps its own copy of the
 * banners, the current orientation and two aspect ratio strings. When binding an item, it uses the
 * landscape image and ratio in landscape and the portrait ones otherwise.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

public class NXPCommunityBannerListView extends NXPConstraintLayout implements NXPCommunityContentView {

    private BannerListAdapter adapter;
    private NXPCommunityBannerListener bannerListener;

    public NXPCommunityBannerListView(Context context) {
        super(context);
    }
    public NXPCommunityBannerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public NXPCommunityBannerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        if (recyclerView != null) {
            // Tells the RecyclerView that its own size does not depend on item content, so content
            // changes do not force it to relayout itself.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            BannerListAdapter adapter = new BannerListAdapter();
            recyclerView.setAdapter(adapter);

            this.adapter = adapter;
        }
    }

    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Each item's click callback, set in onCreateViewHolder, ends here.
     */
    private void notifyOnClickBanner(NXToyCommunityBanner banner) {
        if (bannerListener != null) {
            bannerListener.onClickBanner(banner);
        }
    }

    /**
     * The ratios are only stored; setDimensionRatio on the adapter does not notify, so they take
     * effect the next time items are bound.
     */
    public void setDimensionRatio(String dimensionRatioLandscape, String dimensionRatioPortrait) {
        if (adapter != null) {
            adapter.setDimensionRatio(dimensionRatioLandscape, dimensionRatioPortrait);
        }
    }

    public void setBanners(List<NXToyCommunityBanner> banners) {
        if (adapter != null) {
            adapter.setBanners(banners);
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
        if (adapter != null) {
            adapter.setOrientation(orientation);
        }
    }

    class BannerItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView bannerImageView;

        public BannerItemViewHolder(NXPCommunityBannerItem item) {
            super(item);

            // Items fill the list width and wrap their height, so the image view's ratio decides
            // how tall each one is.
            item.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            bannerImageView = item.findViewById(R.id.banner_image_view);
        }

        void setDimensionRatio(String dimensionRatio) {
            if (bannerImageView != null) {
                // A width of MATCH_PARENT and a height of 0 let ConstraintLayout compute the
                // height from dimensionRatio; for example, "16:9" on a 1600 px wide item gives 900
                // px. These new params replace the image view's params from the layout file.
                ConstraintLayout.LayoutParams layoutParams =
                        new ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                                0);
                layoutParams.dimensionRatio = dimensionRatio;

                bannerImageView.setLayoutParams(layoutParams);
            }
        }

        void setBanner(NXToyCommunityBanner banner, int orientation) {
            ((NXPCommunityBannerItem) itemView).setBanner(banner, orientation);
        }
    }

    class BannerListAdapter extends RecyclerView.Adapter<BannerItemViewHolder> {

        /**
         * addAll copies the caller's elements, so later changes to the caller's list do not reach
         * the adapter.
         */
        private final List<NXToyCommunityBanner> banners = new ArrayList<>();
        private String dimensionRatioLandscape;
        private String dimensionRatioPortrait;
        /**
         * Starts as UNDEFINED, so the first call with a real orientation always rebinds; until
         * then, items bind with the portrait values.
         */
        private int orientation = Configuration.ORIENTATION_UNDEFINED;

        void setBanners(List<NXToyCommunityBanner> banners) {
            this.banners.clear();

            if (banners != null) {
                this.banners.addAll(banners);
            }

            notifyDataSetChanged();
        }

        public void setDimensionRatio(String dimensionRatioLandscape, String dimensionRatioPortrait) {
            this.dimensionRatioLandscape = dimensionRatioLandscape;
            this.dimensionRatioPortrait = dimensionRatioPortrait;
        }

        void setOrientation(int orientation) {
            // Skips the full rebind when the orientation has not changed.
            if (this.orientation == orientation) {
                return;
            }

            this.orientation = orientation;

            notifyDataSetChanged();
        }

        private NXToyCommunityBanner getBanner(int position) {
            // A position outside the list gives null, and the item then displays nothing.
            if (position >= 0 && position < banners.size()) {
                return banners.get(position);
            }
            return null;
        }

        @Override
        public BannerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of nxp_community_banner_item must be an NXPCommunityBannerItem, or this
            // cast fails.
            final NXPCommunityBannerItem bannerItemView =
                    (NXPCommunityBannerItem) LayoutInflater.from(getContext())
                            .inflate(R.layout.nxp_community_banner_item, parent, false);

            bannerItemView.setOnClickBannerListener(new NXPCommunityBannerItem.OnClickBannerListener() {
                @Override
                public void onClickBanner(NXToyCommunityBanner banner) {
                    notifyOnClickBanner(banner);
                }
            });

            return new BannerItemViewHolder(bannerItemView);
        }

        @Override
        public void onBindViewHolder(BannerItemViewHolder holder, int position) {
            holder.setBanner(getBanner(position), orientation);

            // Any orientation other than landscape, including UNDEFINED, uses the portrait ratio.
            String dimensionRatio = (orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                                        dimensionRatioLandscape : dimensionRatioPortrait;

            holder.setDimensionRatio(dimensionRatio);
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }
    }
}
