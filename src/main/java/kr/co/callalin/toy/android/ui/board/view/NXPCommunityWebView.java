package kr.co.callalin.toy.android.ui.board.view;

import android.app.Activity;

import kr.co.callalin.toy.android.ui.web.NXPWebView;

/**
 * The web content of the community's board and profile tabs.
 */
public class NXPCommunityWebView extends NXPWebView {
    /**
     * Takes an Activity because the NXPWebView constructor it calls does.
     */
    public NXPCommunityWebView(Activity activity) {
        super(activity);
    }
}
