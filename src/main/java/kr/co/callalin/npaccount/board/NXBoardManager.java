package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.platform.NXPFinalizer;

import java.util.Map;

/**
 * The board screens. Only the help center is here so far (the second-password screens call it):
 * the Page server's help page opens in the browser.
 */
public class NXBoardManager {

    private static NXBoardManager instance;

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NXBoardManager() {
    }

    public static synchronized NXBoardManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXBoardManager();
        }
        return instance;
    }

    public void showHelpCenter(Activity activity, Map<String, String> params) {
        String pageUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl();
        Uri.Builder uri = Uri.parse(pageUrl + "/helpcenter").buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
    }
}
