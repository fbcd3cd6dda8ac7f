package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * The membership site's sign-in with another service (TPA: serviceName, e.g. "naver") in a web
 * page. The page ends at nxp://tpalogin with the sign-in's token and state, or its error; the
 * dialog then closes. The close callback hears of a close that brought no answer (the user closed
 * the page).
 */
public class NXPNXComLoginByTPADialog extends NXPWebDialog {

    public interface WebTPACallback {
        void onSuccess(@NonNull String token, @NonNull String state);

        void onFailure(@NonNull String message);
    }

    public interface WebTPACloseCallback {
        void onClose();
    }

    private WebTPACallback resultListener;
    private WebTPACloseCallback closeCallback;
    private boolean answered;

    public static NXPNXComLoginByTPADialog newInstance(Activity activity, String serviceName) {
        // appendEncodedPath adds "tpa" as written, and appendPath encodes serviceName as one
        // segment. For example, "naver" gives the server URL followed by /tpa/naver.
        String url = Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NXCom).getUrl()).buildUpon()
                .appendEncodedPath("tpa").appendPath(serviceName).build().toString();
        NXPWebInfo webInfo = new NXPWebInfo(url);
        webInfo.setFullScreen(true);

        final NXPNXComLoginByTPADialog dialog = new NXPNXComLoginByTPADialog();
        dialog.setArguments(NXPWebDialog.newInstance(activity, webInfo).getArguments());
        dialog.setSchemeActions(Arrays.asList(new NXPSchemeAction("nxp://tpalogin", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String data) {
                // data is parsed as a URI, and token, state and error are read from its query.
                dialog.answer(Uri.parse(data));
            }
        }), new NXPSchemeAction("nxp://webviewclose", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String data) {
                dialog.dismiss();
            }
        })));
        // A close after an answer is not reported. closeCallback only hears of a close with no
        // answer, such as the user closing the page.
        dialog.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                if (!dialog.answered && dialog.closeCallback != null) {
                    dialog.closeCallback.onClose();
                }
            }
        });
        return dialog;
    }

    private void answer(Uri answer) {
        // Set before the listener runs and before dismiss, so the close listener already sees that
        // an answer came.
        answered = true;
        String token = answer.getQueryParameter("token");
        String state = answer.getQueryParameter("state");
        if (resultListener != null) {
            // Success needs both token and state. If either is missing, the answer counts as a
            // failure.
            if (NXStringUtil.isNotNull(token) && NXStringUtil.isNotNull(state)) {
                resultListener.onSuccess(token, state);
            } else {
                String error = answer.getQueryParameter("error");
                // With no error parameter a fixed message is used, so onFailure never gets null.
                resultListener.onFailure(NXStringUtil.isNotNull(error) ? error : "sign-in failed");
            }
        }
        // The dialog closes even when no result listener is set.
        dismiss();
    }

    public void setResultListener(WebTPACallback resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * This overload takes a WebTPACloseCallback. The base NPCloseListener set in newInstance stays
     * in place and forwards to it.
     */
    public void setCloseListener(WebTPACloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }
}
