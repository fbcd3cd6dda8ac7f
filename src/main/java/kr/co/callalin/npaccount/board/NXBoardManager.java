package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.platform.NXPFinalizer;

import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * Opens the SDK's web pages in a web dialog: any page (showWeb), a forum or thread of the
 * community server, and the help center of the page server. One web dialog at a time is tracked,
 * for closeWeb.
 */
public class NXBoardManager {

    private static NXBoardManager instance;

    /**
     * Dismisses any tracked dialog before dropping the instance; the next getInstance then builds
     * a new one.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            if (instance != null) {
                instance.closeWeb();
            }
            instance = null;
        }
    };

    private NXPWebDialog webDialog;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized NXBoardManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXBoardManager();
        }
        return instance;
    }

    public void showWeb(Activity activity, NXPWebInfo webInfo, final NPCloseListener closeListener) {
        final NXPWebDialog dialog = NXPWebDialog.newInstance(activity, webInfo);
        dialog.setSchemeActions(webInfo.getSchemeActions());
        dialog.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                // Clear only if this dialog is still the tracked one; a newer showWeb may have
                // replaced it, and that one must stay tracked.
                if (webDialog == dialog) {
                    webDialog = null;
                }
                if (closeListener != null) {
                    closeListener.onClose(result);
                }
            }
        });
        // A new dialog replaces the tracked one without closing it; closeWeb then reaches only the
        // newest.
        webDialog = dialog;
        dialog.showDialog(activity, "NXPWebDialog");
    }

    public void closeWeb() {
        NXPWebDialog dialog = webDialog;
        // Cleared before dismissing, so a second closeWeb finds nothing to close.
        webDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * A forum, or with a forum id of -1 the thread, on the community server.
     */
    public void showForum(Activity activity, long forumId, long threadId, NPCloseListener closeListener) {
        // For example, forumId -1 and threadId 42 give "/forum?forumId=-1&threadId=42" on the
        // community server.
        String url = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community).getUrl()
                + "/forum?forumId=" + forumId + "&threadId=" + threadId;
        NXPWebInfo webInfo = new NXPWebInfo(url);
        webInfo.setFullScreen(true);
        showWeb(activity, webInfo, closeListener);
    }

    /**
     * The help center of the page server, with the given query parameters.
     */
    public void showHelpCenter(Activity activity, Map<String, String> params) {
        Uri.Builder url = Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl() + "/helpcenter").buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Uri.Builder percent-encodes each key and value; null params add no query at all.
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        showWeb(activity, new NXPWebInfo(url.toString()), null);
    }
}
