/*
 * Builds a scrollable grid menu from a baseplate model. setBaseplateInfo inflates one
 * NXPBasePlateItem per entry, tags each tile with its plate info, picks its icon from the entry's
 * code and its border selector from its grid position. One shared click handler serves the close
 * button and every tile, telling them apart by view id and passing the click to whichever listener
 * is set. Listeners are read at click time, so they may be set before or after tiles are added.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPBaseplateView extends NXPLinearLayout {
    /**
     * Receives the NXToyPlateInfo stored as a tile's tag when that tile is clicked.
     */
    public interface BaseplateItemClickListener {
        void onItemClick(NXToyPlateInfo info);
    }

    private GridLayout baseplateContanier;
    private NPScrollView scrollview;
    private TextView titleTextView;
    private View.OnClickListener closeButtonClickListener;
    private BaseplateItemClickListener itemClickListener;

    /**
     * Shared by the close button and all tiles. Any view whose id is not closeBtn is treated as a
     * tile. Its tag is passed on only when it is an NXToyPlateInfo, so a tile without such a tag
     * is ignored.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            if(v.getId() == R.id.closeBtn) {
                if(closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(v);
                }
            }else {
                if(itemClickListener != null) {
                    Object info = v.getTag();
                    ToyLog.d("NXPBasePlateItem tag info:" + info);
                    if(info instanceof NXToyPlateInfo) {
                        itemClickListener.onItemClick((NXToyPlateInfo) info);
                    }
                }
            }
        }
    };

    public NXPBaseplateView(Context context) {
        super(context);
    }

    public NXPBaseplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPBaseplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        baseplateContanier = (GridLayout) findViewById(R.id.baseplate_container);
        scrollview = (NPScrollView) findViewById(R.id.baseplate_scrollview);
        titleTextView = (TextView) findViewById(R.id.title);
        // The back button is hidden with INVISIBLE rather than GONE, so it still takes up its
        // space in the header layout.
        View backButton = findViewById(R.id.backBtn);

        if(backButton != null) {
            backButton.setVisibility(INVISIBLE);
        }

        View closeButton = findViewById(R.id.closeBtn);
        if(closeButton != null) {
            closeButton.setOnClickListener(onSwallowClickListener);
        }
    }

    public void setTitle(String title) {
        if(titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setOnCloseButtonClickListener(OnClickListener closebuttonClickListener) {
        this.closeButtonClickListener = closebuttonClickListener;
    }

    public void setItemClickListener(BaseplateItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Appends tiles without removing existing children, so a second call adds a second set. It
     * returns early when items is null, and an empty list adds nothing. baseplateContanier must
     * have been found in initView, since it is used here without a null check.
     */
    public void setBaseplateInfo(@NonNull NXToyBasePlate baseplateInfo) {
        if(baseplateInfo.items == null) {
            return;
        }

        int columnCount = baseplateContanier.getColumnCount();
        int count = baseplateInfo.items.size();
        ToyLog.d("Set baseplate info. columnCount:"+columnCount + " , basePlateItem count:" + count);

        for(int i = 0 ; i < count ; i++) {
            NXPBasePlateItem item = createBasePlateItem(baseplateInfo.items.get(i));
            baseplateContanier.addView(item);

            // The border style depends on the index just added and on the column count read once
            // before the loop.
            adjustBorderLine(item, columnCount, i);
        }
    }

    /**
     * Picks one of four border selectors by treating the index as row-major. Index 0 gets type1,
     * the rest of the first row gets type2, the first cell of each later row (index divisible by
     * columnCount) gets type3, and every other cell gets type4. With 3 columns, indexes 0 to 5 map
     * to type1, type2, type2, type3, type4, type4.
     */
    private void adjustBorderLine(NXPBasePlateItem item, int columnCount, int index) {
        if(index == 0) {
            item.setBackgroundResource(R.drawable.baseplate_item_type1_selector);
        } else if(index < columnCount) {
            item.setBackgroundResource(R.drawable.baseplate_item_type2_selector);
        } else if (index % columnCount == 0 ) {
            item.setBackgroundResource(R.drawable.baseplate_item_type3_selector);
        }   else {
            item.setBackgroundResource(R.drawable.baseplate_item_type4_selector);
        }
    }

    /**
     * Passes the flag to NPScrollView. It does nothing if the scroll view id was not found.
     */
    public void setScrollEnabled(boolean enabled) {
        if(scrollview != null) {
            scrollview.setScrollEnabled(enabled);
        }
    }

    @Nullable
    public NXPBasePlateItem createBasePlateItem(final NXToyPlateInfo info) {
        // Inflates the tile from the item layout, sets its title and code-based icon, sends its
        // clicks to the shared handler and stores info as the tag that the handler later reads
        // back.
        NXPBasePlateItem basePlateItem = (NXPBasePlateItem) View.inflate(getContext(), R.layout.nxp_baseplate_view_item, null );
        basePlateItem.setTitle(info.title);
        basePlateItem.setIconResource(getBaseplateItemResouceIdByCode(info.code));
        basePlateItem.setOnClickListener(onSwallowClickListener);
        basePlateItem.setTag(info);

        return basePlateItem;
    }

    /**
     * Maps a plate code, compared case-insensitively, to an icon. Unknown or null codes fall back
     * to the meta icon, and url and url_extern share the link icon.
     */
    private int getBaseplateItemResouceIdByCode(String code) {
        if("notice".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_notice;
        }else if ("faq".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_faq;
        }else if ("terms".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_terms;
        }else if ("gameinfo".equalsIgnoreCase(code)) {
            // The gameinfo icon follows the stored rating. "0", "12", "15", "18" and "99" each
            // have their own icon, and any other string falls back to the grade_all icon.
            // Switching on a null string would throw NullPointerException.
            String grbRating = NXToyCommonPreferenceController.getInstance().getGRBRating();
            switch (grbRating) {
                case "0":
                    return R.drawable.icon_baseplate_grade_all;
                case "12":
                    return R.drawable.icon_baseplate_grade_12;
                case "15":
                    return R.drawable.icon_baseplate_grade_15;
                case "18":
                    return R.drawable.icon_baseplate_grade_18;
                case "99":
                    return R.drawable.icon_baseplate_grade_test;
                default:
                    return R.drawable.icon_baseplate_grade_all;
            }
        }else if ("account".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_account;
        }else if ("cc".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_support;
        } else if("forum".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_forum;
        }else if("url".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_link;
        }else if("url_extern".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_link;
        }else if("meta_js".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_meta;
        }else if("game_data_migration_backup".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_backup;
        }else if("game_data_migration_restore".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_restore;
        }else if("push_sms".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_push;
        }else if("today".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_today;
        }else if("probability".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_probability;
        }else if("community".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_community;
        }else if("account_withdrawal".equalsIgnoreCase(code)) {
            return R.drawable.icon_baseplate_nexon_unregister;
        }else{
            return R.drawable.icon_baseplate_meta;
        }

    }
}
