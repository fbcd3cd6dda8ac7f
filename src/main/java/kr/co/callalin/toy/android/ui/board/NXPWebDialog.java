package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * A web page in a dialog (NXPWebInfo): with a title bar (title, back, close) unless full screen.
 * An address that starts with one of the scheme actions' schemes (case-insensitive) is not
 * loaded: its listener gets the scheme and the whole address.
 */
public class NXPWebDialog extends NPWebDialogBase {

    /**
     * Set by the caller after newInstance and not kept in the arguments. While it is null, every
     * address loads in the web view.
     */
    private List<NXPSchemeAction> schemeActions;

    public static NXPWebDialog newInstance(Activity activity, NXPWebInfo webInfo) {
        NXPWebDialog dialog = new NXPWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        // The web info travels as a JSON string in the arguments, and initContent parses it back.
        args.putString("web_info", NXJsonUtil.toJsonString(webInfo));
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The listeners cannot go through the arguments, so the caller hands them on here.
     */
    public void setSchemeActions(List<NXPSchemeAction> schemeActions) {
        this.schemeActions = schemeActions;
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.InAppWebView;
    }

    @Override
    public String getDialogName() {
        return "web";
    }

    @Override
    void initContent(Dialog dialog) {
        // This reads back what newInstance stored, using "{}" when the argument is absent.
        webInfo = NXJsonUtil.fromObject(getArguments().getString("web_info", "{}"), NXPWebInfo.class);
        dialog.setContentView(R.layout.nxp_web_dialog);
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        closeButton = dialog.findViewById(R.id.closeBtn);
        backButton = dialog.findViewById(R.id.backBtn);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
        ((TextView) dialog.findViewById(R.id.title)).setText(webInfo.getTitle());
        // Full screen hides the whole title bar, and the title, back and close go with it.
        dialog.findViewById(R.id.web_title_bar).setVisibility(webInfo.isFullScreen() ? View.GONE : View.VISIBLE);
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return Arrays.asList(R.id.webViewContainer, R.id.title, R.id.npcommon_progress_bar);
    }

    @Override
    protected NPWebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no actions or no address, the web view loads the address itself.
                if (schemeActions == null || url == null) {
                    return false;
                }
                for (NXPSchemeAction action : schemeActions) {
                    if (action.getScheme() != null && url.toLowerCase().startsWith(action.getScheme().toLowerCase())) {
                        if (action.getSchemeActionListener() != null) {
                            action.getSchemeActionListener().actionPerformed(action.getScheme(), url);
                        }
                        // A matching address is consumed even when its action has no listener, so
                        // it never loads.
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
