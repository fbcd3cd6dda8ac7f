package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.net.Uri;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXStringUtil;

import java.util.Collections;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * The membership site's page that finds a member's ID (type 0) or resets the password (type 1).
 * The page closes itself with nxp://webviewclose; the result listener hears of the close.
 */
public class NPNXComSearchIDPWDialog extends NXPWebDialog {

    public static final int TYPE_SEARCH_ID = 0;
    public static final int TYPE_SEARCH_PASSWORD = 1;

    public static NPNXComSearchIDPWDialog newInstance(Activity activity, String extraData, int type) {
        // The page path sits under the NX.com server URL: type 0 opens search/id, and any other
        // type opens search/password.
        Uri.Builder url = Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NXCom).getUrl()).buildUpon()
                .appendEncodedPath(type == TYPE_SEARCH_ID ? "search/id" : "search/password");
        // extraData is added only when it is not null; appendQueryParameter encodes it.
        if (NXStringUtil.isNotNull(extraData)) {
            url.appendQueryParameter("extraData", extraData);
        }
        NXPWebInfo webInfo = new NXPWebInfo(url.build().toString());
        webInfo.setFullScreen(true);

        final NPNXComSearchIDPWDialog dialog = new NPNXComSearchIDPWDialog();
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
        // This replaces any earlier close listener. A null listener makes the close answer
        // nothing.
        setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                if (listener != null) {
                    // Every close answers 0 with no bundle, whether or not the page found the ID
                    // or reset the password.
                    listener.onResult(0, "", null);
                }
            }
        });
    }
}
