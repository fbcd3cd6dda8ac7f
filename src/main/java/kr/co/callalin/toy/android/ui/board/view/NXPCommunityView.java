package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;

/**
 * The community screen (layout nxp_community_view): a tab bar with a close button, and the
 * content of the selected tab. The adapter gives each tab's button and content, which are all
 * added at once; selecting a tab shows its content. In maintenance mode only the maintenance
 * notice and the close button show.
 */
public class NXPCommunityView extends NXPLinearLayout {

    /**
     * showContent calls getContentView again on each selection. It must return the same instance
     * that setAdapter added, or the shown content will not change.
     */
    public interface NXPCommunityViewAdapter {
        int getTabCount();

        View getTabView(int position);

        View getContentView(int position);
    }

    public interface OnClickCloseListener {
        void onClickClose();
    }

    private NXPTabBar tabBar;
    private ViewGroup contentContainer;
    private View maintenanceView;
    private NXPCommunityViewAdapter adapter;
    private OnClickCloseListener onClickCloseListener;
    private NXPTabBar.OnTabSelectedListener onTabSelectedListener;

    public NXPCommunityView(Context context) {
        super(context);
    }

    public NXPCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Tabs run along the top in portrait and down the side in landscape.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The orientation is read only here, in initView.
        setOrientation(landscape ? HORIZONTAL : VERTICAL);
        ((LinearLayout) findViewById(R.id.community_tab_area)).setOrientation(landscape ? VERTICAL : HORIZONTAL);

        tabBar = (NXPTabBar) findViewById(R.id.community_tab_bar);
        tabBar.setOrientation(landscape ? VERTICAL : HORIZONTAL);
        contentContainer = (ViewGroup) findViewById(R.id.community_content_container);
        maintenanceView = findViewById(R.id.community_maintenance_view);

        findViewById(R.id.closeBtn).setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (onClickCloseListener != null) {
                    onClickCloseListener.onClickClose();
                }
            }
        });

        tabBar.setOnTabSelectedListener(new NXPTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(NXPTabBar.Tab tab, int selectedIndex, boolean fromUser) {
                // The content switches before the outside listener hears of it, so that listener
                // sees the new tab already showing.
                showContent(selectedIndex);
                if (onTabSelectedListener != null) {
                    onTabSelectedListener.onTabSelected(tab, selectedIndex, fromUser);
                }
            }

            @Override
            public void onTabUnselected(NXPTabBar.Tab tab, int unselectedIndex, boolean fromUser) {
                if (onTabSelectedListener != null) {
                    onTabSelectedListener.onTabUnselected(tab, unselectedIndex, fromUser);
                }
            }

            @Override
            public void onTabReselected(NXPTabBar.Tab tab, int reselectdIndex, boolean fromUser) {
                if (onTabSelectedListener != null) {
                    onTabSelectedListener.onTabReselected(tab, reselectdIndex, fromUser);
                }
            }
        });
    }

    /**
     * Old tabs and contents are cleared first, so a null adapter leaves an empty tab bar and
     * container.
     */
    public void setAdapter(NXPCommunityViewAdapter adapter) {
        this.adapter = adapter;
        tabBar.removeAllTabs();
        removeAllContentViews();
        if (adapter == null) {
            return;
        }

        for (int i = 0; i < adapter.getTabCount(); i++) {
            tabBar.addTab(new NXPTabBar.Tab(adapter.getTabView(i)));
            View contentView = adapter.getContentView(i);
            // A tab may have no content. Selecting such a tab hides all the others and shows
            // nothing.
            if (contentView != null) {
                // Every content starts hidden and shows only once its tab is selected.
                contentView.setVisibility(GONE);
                contentContainer.addView(contentView);
            }
        }
    }

    private void showContent(int index) {
        for (int i = 0; i < adapter.getTabCount(); i++) {
            View contentView = adapter.getContentView(i);
            if (contentView != null) {
                contentView.setVisibility(i == index ? VISIBLE : GONE);
            }
        }
    }

    public int getSelectedTabIndex() {
        return tabBar.getSelectedTabIndex();
    }

    public void setSelectedTabIndex(int index) {
        tabBar.setSelectedTabIndex(index);
    }

    /**
     * Only the contents are removed here; the tabs stay.
     */
    public void removeAllContentViews() {
        contentContainer.removeAllViews();
    }

    public void setMaintenanceMode(boolean maintenanceMode) {
        // Maintenance mode leaves the close button alone, so it still works.
        tabBar.setVisibility(maintenanceMode ? GONE : VISIBLE);
        contentContainer.setVisibility(maintenanceMode ? GONE : VISIBLE);
        maintenanceView.setVisibility(maintenanceMode ? VISIBLE : GONE);
    }

    public void setOnClickCloseListener(OnClickCloseListener onClickCloseListener) {
        this.onClickCloseListener = onClickCloseListener;
    }

    /**
     * This listener gets all three callbacks, each after the view has handled the selection
     * itself.
     */
    public void setOnTabSelectedListener(NXPTabBar.OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }
}
