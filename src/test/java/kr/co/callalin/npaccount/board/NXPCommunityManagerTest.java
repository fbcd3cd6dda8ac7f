package kr.co.callalin.npaccount.board;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.StandInServer;
import com.callalin.standin.WebRoutes;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerItem;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityPageIndicator;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityWebView;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;
import kr.co.callalin.toy.listener.NPListener;

@RunWith(RobolectricTestRunner.class)
public class NXPCommunityManagerTest {

    private final List<String> seen = new ArrayList<>();
    private final NPBannerClickListener bannerClick = meta -> seen.add("banner " + meta);
    private final NPCloseListener close = result -> seen.add("closed " + result.screenName + " " + (result.requestTag == NXToyRequestTag.ShowCommunity.getValue()));
    private final NPListener failed = result -> seen.add("failed " + result.errorCode + " " + (result.requestTag == NXToyRequestTag.ShowCommunity.getValue()));
    private ActivityController<ExampleGameActivity> game;
    private Activity activity;

    @Before
    public void setUp() {
        activity = (game = ExampleHost.startGame()).get();
        // enterToy stores the game's client id.
        NXToyCommonPreferenceController.getInstance().setServiceClientId("examplegameclient");
    }

    @After
    public void tearDown() {
        WebRoutes.setCommunityMaintenance(false);
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    private View showCommunity() {
        NXPCommunityManager.getInstance().showCommunity(activity, bannerClick, close, failed);
        // Opening the community waits on a server round trip. The wait also ends once a listener
        // has recorded something, so a failed open does not hang the test.
        Await.until("the community", () -> community() != null || !seen.isEmpty());
        shadowOf(getMainLooper()).idle();
        // Null means the community never opened, for example after a failure reported to the
        // listener.
        return community() != null ? community().getDialog().getWindow().getDecorView() : null;
    }

    private DialogFragment community() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(NXPCommunityDialog.TAG);
    }

    /**
     * Depth-first, the root included, so get(0) is the first match in layout order.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void theCommunityShowsItsHomeTabsAndBannersAndReportsABannersMeta() {
        WebRoutes.openCommunity("examplegameclient", "TYPE2", Arrays.asList("meta-1", "meta-2"));

        View screen = showCommunity();
        // The last recorded request is the one made by this show; earlier entries may be left from
        // start-up.
        String query = WebRoutes.communityRequests().get(WebRoutes.communityRequests().size() - 1);
        assertEquals("clientID=examplegameclient&country=" + NXToyCommonPreferenceController.getInstance().getCountry(), query);

        NXPTabBar tabs = find(screen, NXPTabBar.class, new ArrayList<>()).get(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals(0, tabs.getSelectedTabIndex());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.community_home_view).getVisibility());
        // Place 1: the banners in a looping pager (a copy at each end) with a dot each.
        ViewPager pager = find(screen, ViewPager.class, new ArrayList<>()).get(0);
        // Two banners plus one copy at each end gives 4 pages; page 1 is the first real banner,
        // not the leading copy.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        NXPCommunityPageIndicator dots = find(screen, NXPCommunityPageIndicator.class, new ArrayList<>()).get(0);
        // One dot per real banner, so 2 rather than 4.
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        // Place 2: the banners in a list.
        RecyclerView list = find(screen, RecyclerView.class, new ArrayList<>()).stream()
                .filter(view -> ((View) view.getParent()).getVisibility() == View.VISIBLE).findFirst().get();
        assertEquals(2, list.getAdapter().getItemCount());
        // The board tab's page is at the community server.
        WebView board = (WebView) find(screen, NXPCommunityWebView.class, new ArrayList<>()).get(0).getChildAt(0);
        // The board page is built up front, before its tab is chosen.
        assertTrue(shadowOf(board).getLastLoadedUrl().startsWith(StandInServer.start().url() + "/community/sdk/board_main?serviceID=1234&"));

        // Tab 1 is the board: its page becomes visible and the home view is hidden.
        tabs.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, ((View) board.getParent()).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.community_home_view).getVisibility());

        // A META banner goes to the game and closes the community.
        NXPCommunityBannerItem banner = (NXPCommunityBannerItem) find(pager, NXPCommunityBannerItem.class, new ArrayList<>()).stream()
                .filter(item -> "meta-1".equals(item.getBanner().linkValue)).findFirst().get();
        banner.performClick();
        shadowOf(getMainLooper()).idle();
        // The banner listener is called before the close listener, and the dialog is gone
        // afterwards.
        assertEquals("[banner meta-1, closed community true]", seen.toString());
        assertNull(community());
    }

    @Test
    public void aCommunityInMaintenanceShowsOnlyTheNoticeAndItsCloseButton() {
        // tearDown switches maintenance off again so other tests get a normal community.
        WebRoutes.setCommunityMaintenance(true);

        View screen = showCommunity();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.community_maintenance_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.community_tab_bar).getVisibility());
        screen.findViewById(R.id.closeBtn).performClick();
        shadowOf(getMainLooper()).idle();
        // Closing the maintenance notice reports a normal close, not a failure.
        assertEquals("[closed community true]", seen.toString());
    }

    @Test
    public void theCommunityServersOwnCodesComeOnTopOfTheNotAvailableCode() {
        NXToyCommonPreferenceController.getInstance().setServiceClientId("game-without-community");

        assertNull(showCommunity());
        // The reported code is COMMUNITY_NOT_AVAILABLE plus the server's own code, here 4; a base
        // of N is reported as N + 4.
        assertEquals("[failed " + (NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode() + 4) + " true]", seen.toString());
    }
}
