/*
 * A bar of tabs in which every child view is wrapped in a Tab, and each tab's index is its place
 * in the tabs list. A click on a tab view is traced back to that index and runs the same selection
 * routine as programmatic selection; the only difference is that fromUser is true. The state lives
 * in selectedTabIndex, where -1 means no selection. When the selection changes, the listener hears
 * onTabUnselected for the old tab and then onTabSelected for the new one. Picking the current
 * index again gives onTabReselected instead.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPTabBar extends NXPLinearLayout {
    /** Listener interface for handling tab selected events. */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab, int selectedIndex, boolean fromUser);
        void onTabUnselected(Tab tab, int unselectedIndex, boolean fromUser);
        void onTabReselected(Tab tab, int reselectdIndex, boolean fromUser);
    }

    /** A view which show tab.*/
    public static class Tab {
        private View tabView;

        public Tab(View tabView) {
            this.tabView = tabView;
        }

        public View getView() {
            return tabView;
        }

        public void setSelected(boolean selected) {
            if (tabView != null) {
                tabView.setSelected(selected);
            }
        }
    }

    private NXClickListener tabClickListener;
    private OnTabSelectedListener listener;
    private ArrayList<Tab> tabs = new ArrayList<Tab>();
    /**
     * -1 means no tab is selected; removeAllTabs resets it to -1 as well.
     */
    private int selectedTabIndex = -1;

    public NXPTabBar(Context context) {
        super(context);
    }

    public NXPTabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // One shared listener matches the clicked view by identity against each Tab's view. A view
        // that is not in the list is ignored.
        tabClickListener = new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                for (int i = 0; i < tabs.size(); ++i) {
                    if (tabs.get(i).getView() == view) {
                        setSelectedTabIndex(i, true);
                        break;
                    }
                }
            }
        };

        // Children present when initView runs become tabs in child order, so tab i is child i.
        // Tabs added later with addTab are appended after them.
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View childView = getChildAt(i);
            childView.setOnClickListener(tabClickListener);

            Tab tab = new Tab(childView);
            tabs.add(tab);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A null tab, or a tab with no view, is silently ignored. Otherwise the view gets the shared
     * click listener, and its index becomes the tab count before the add.
     */
    public void addTab(Tab tab) {
        if (tab == null)
            return;
        View view = tab.getView();
        if (view == null)
            return;

        view.setOnClickListener(tabClickListener);
        addView(view);
        tabs.add(tab);
    }

    /**
     * Views, tabs and selection are cleared together so no stale index remains. No listener
     * callback is made, not even onTabUnselected.
     */
    public void removeAllTabs() {
        this.removeAllViews();
        this.tabs.clear();
        this.selectedTabIndex = -1;
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    /**
     * Selection from code reports fromUser as false.
     */
    public void setSelectedTabIndex(int index) {
        setSelectedTabIndex(index, false);
    }

    private void setSelectedTabIndex(int index, boolean fromUser) {
        // Out-of-range indices, including -1, are ignored, so this cannot be used to clear the
        // selection.
        if (index < 0 || index >= tabs.size())
            return;

        int oldIndex = selectedTabIndex;
        Tab oldTab = null;

        if (oldIndex >= 0) {
            oldTab = tabs.get(oldIndex);
        }

        Tab tab = tabs.get(index);

        // On reselect, oldTab is the same Tab as tab, because oldIndex equals index. The view's
        // selected state is left as it is.
        if (selectedTabIndex == index) {
            if (listener != null) {
                listener.onTabReselected(oldTab, index, fromUser);
            }
            return;
        }

        // Example: with tab 0 selected, choosing index 2 unselects tab 0's view and calls
        // onTabUnselected(tab0, 0), then selects tab 2 and calls onTabSelected(tab2, 2).
        if (oldTab != null) {
            oldTab.setSelected(false);
            if (listener != null) {
                listener.onTabUnselected(oldTab, selectedTabIndex, fromUser);
            }
        }

        tab.setSelected(true);
        // The index is updated before onTabSelected, so a listener that calls getSelectedTabIndex
        // sees the new value.
        selectedTabIndex = index;

        if (listener != null) {
            listener.onTabSelected(tab, selectedTabIndex, fromUser);
        }
    }
}
