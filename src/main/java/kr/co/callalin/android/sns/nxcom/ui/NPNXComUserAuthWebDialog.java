package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.net.Uri;

import java.util.Collections;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * The membership site's real-name check page (authUrl), sent the signed-in session (JSON) as the
 * form field "session". The page closes itself with nxp://webviewclose; the result listener hears
 * of the close.
 */
public class NPNXComUserAuthWebDialog extends NXPWebDialog {

    public static NPNXComUserAuthWebDialog newInstance(Activity activity, String authUrl, String sessionJson) {
        NXPWebInfo webInfo = new NXPWebInfo(authUrl);
        webInfo.setFullScreen(true);
        // The session JSON is URL-encoded so characters such as '&' and '=' in it cannot split or
        // end the "session" form field.
        webInfo.setPostData("session=" + Uri.encode(sessionJson));

        final NPNXComUserAuthWebDialog dialog = new NPNXComUserAuthWebDialog();
        // Takes the arguments that the base newInstance builds for this web info, so this subclass
        // opens the same full-screen page.
        dialog.setArguments(NXPWebDialog.newInstance(activity, webInfo).getArguments());
        dialog.setSchemeActions(Collections.singletonList(new NXPSchemeAction("nxp://webviewclose", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String data) {
                dialog.dismiss();
            }
        })));
        return dialog;
    }

    public void setResultListener(final NPAuthListener listener) {
        setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                if (listener != null) {
                    // Always code 0 with no data, whether the page closed itself or the user
                    // closed it. The page's outcome is not passed on.
                    listener.onResult(0, "", null);
                }
            }
        });
    }
}
