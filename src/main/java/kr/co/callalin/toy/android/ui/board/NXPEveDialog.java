/*
 * Shows a full-screen, transparent web page in a dialog and lets its script call into the app
 * through a JavaScript interface registered as "Eve". What the user does is turned into
 * NXPEveResult reports on an NXPEveListener. newInstance saves the theme and the web info as JSON
 * in the fragment arguments. createView builds the WebView, initContent restores the web info and
 * places the WebView in the layout's container, and initWebView adds the interface and a native
 * alert handler. openLink dismisses the page, then opens the chosen target or reports metadata,
 * and most paths end in makeResult. setEveInfo has to run before initWebView, because the
 * interface is built from eveInfo there.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.board.NXPCommunityManager;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eve.NXPEveLinkInfo;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NXPEveListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.web.jsinterface.NXPEveInterface;
import kr.co.callalin.toy.listener.NPListener;

public class NXPEveDialog extends NPWebDialogBase {
    public static final String TAG = "NXPEveDialog";
    private final String EVE_INTERFACE_NAME = "Eve";

    /**
     * Receives every result; it is nulled only after a community banner click, after which
     * makeResult and the other reports are ignored.
     */
    private NXPEveListener eveListener;
    private NXPEveInfo eveInfo;
    /**
     * Captured in createView and used for popups, intents, window flags and cutout queries.
     */
    private Activity mainActivity;
    private boolean webViewErrorFlag;

    private final String DISPLAY_CUT_OUT_TOP = "top";
    private final String DISPLAY_CUT_OUT_BOTTOM = "bottom";
    private final String DISPLAY_CUT_OUT_RIGHT = "right";
    private final String DISPLAY_CUT_OUT_LEFT = "left";

    /**
     * A banner tap inside the community reports the banner id as meta with the COMMUNITY link
     * type, then drops the listener, so the community's later close report is not delivered.
     */
    private final NPBannerClickListener communityBannerClickListener = new NPBannerClickListener() {
        @Override
        public void onClickBanner(final String bannerID) {
            if (eveListener == null) {
                return;
            }

            NXPEveResult result = new NXPEveResult();
            result.result.meta = bannerID;
            result.result.linkType = NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue();

            eveListener.onResult(result);
            eveListener = null;
        }
    };

    private final NPCloseListener communityCloseListener = new NPCloseListener() {
        @Override
        public void onClose(NXToyCloseResult nxToyCloseResult) {
            makeResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue());
        }
    };

    /**
     * A country restriction is reported at once. Invalid-parameter errors show a coming-soon popup
     * and any other error shows an unavailable popup; in both cases the error is reported only
     * when the popup's button is clicked.
     */
    private final NPListener communityFailedListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult nxToyResult) {
            if (nxToyResult.errorCode == NXToyErrorCode.COMMUNITY_RESTRICT_COUNTRY.getCode()) {
                makeResult(nxToyResult.errorCode, nxToyResult.errorText, nxToyResult.errorDetail, NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue());
                return;
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    makeResult(nxToyResult.errorCode, nxToyResult.errorText, nxToyResult.errorDetail, NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue());
                }
            };

            if (nxToyResult.errorCode == NXToyErrorCode.COMMUNITY_INVALID_PARAMETER.getCode()) {
                NXPCommunityManager.showComingSoonPopup(mainActivity, clickListener);
                return;
            }

            NXPCommunityManager.showUnavailablePopup(mainActivity, clickListener);
        }
    };

    private final NPCloseListener forumCloseListener = new NPCloseListener() {
        @Override
        public void onClose(NXToyCloseResult nxToyCloseResult) {
            makeResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.FORUM.getValue());
        }
    };

    /**
     * Only the theme and the serialised web info go into the arguments; the listener and eve info
     * must be set on the returned instance through the setters.
     */
    public static NXPEveDialog newInstance(Activity activity, NXPWebInfo nxpWebInfo) {
        NXPEveDialog eveDialog = new NXPEveDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString("web_info", NXJsonUtil.toJsonString(nxpWebInfo));
        eveDialog.setArguments(args);
        return eveDialog;
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.ShowEve;
    }

    @Override
    public View createView() {
        // Built from the application context with a fully transparent background and no scroll
        // bars, and given the same immersive flags that onResume applies.
        currentWebView = new WebView(getActivity().getApplicationContext());
        currentWebView.setBackgroundColor(0x00000000);
        currentWebView.setSystemUiVisibility(getEveSystemVisibility());
        currentWebView.setVerticalScrollBarEnabled(false);
        currentWebView.setHorizontalScrollBarEnabled(false);
        mainActivity = getActivity();
        return super.createView();
    }

    @Override
    public void initContent(Dialog dialog) {
        dialog.setContentView(R.layout.nxp_eve);
        // Rebuilt from the JSON saved by newInstance; a missing argument falls back to an empty
        // object.
        webInfo = NXJsonUtil.fromObject(getArguments().getString("web_info", "{}"), NXPWebInfo.class);
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initWebView(WebView webView) {
        super.initWebView(webView);

        // The page reaches the app through the name Eve; the interface receives this dialog and
        // whatever eveInfo was set before this call.
        currentWebView.addJavascriptInterface(new NXPEveInterface(this, eveInfo), EVE_INTERFACE_NAME);
        // alert() from the page is shown as a native dialog. Returning true tells the WebView the
        // alert is handled, and both confirm and cancel call result.confirm() so the page's script
        // resumes.
        webView.setWebChromeClient(new NXWebChromeClient(mainActivity, this) {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new NXPAlertDialog.Builder(mainActivity)
                        .setMessage(message)
                        .hideSoftNavigation()
                        .setPositiveButton(NXPEveDialog.this.localeManager.getString(R.string.confirm), new NXClickListener() {
                            @Override
                            protected void onSwallowClick(View v) {
                                result.confirm();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.confirm();
                            }
                        })
                        .create().show();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        // Reapplied on every resume to both the WebView's root and the activity's decor view, so
        // the immersive full-screen flags hold after the app returns to the foreground.
        currentWebView.getRootView().setSystemUiVisibility(getEveSystemVisibility());
        mainActivity.getWindow().getDecorView().setSystemUiVisibility(getEveSystemVisibility());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // With no page history the user is leaving the page, so a success result with link type
        // NONE is reported; with history, nothing is reported here.
        if (!currentWebView.canGoBack()) {
            makeResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.NONE.getValue());
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The interface is removed before destroy so the page can no longer call into this dialog.
        if (currentWebView != null) {
            currentWebView.removeJavascriptInterface(EVE_INTERFACE_NAME);
            currentWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected NPWebDialogBase.NPWebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ToyLog.e("onReceivedError", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
                webViewErrorFlag = true;
                dismiss();

                String errorMessage = localeManager.getString(R.string.npres_check_network);
                makeResult(NXToyErrorCode.EVE_PAGE_FAILED.getCode(), errorMessage, description, NXPEveLinkInfo.NXPEveLinkType.NONE.getValue());
                NXToastUtil.show(applicationContext, errorMessage, Toast.LENGTH_SHORT);
            }
        };
    }

    public void setEveListener(NXPEveListener listener) {
        this.eveListener = listener;
    }

    public void setEveInfo(NXPEveInfo eveInfo) {
        this.eveInfo = eveInfo;
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return Arrays.asList(
                R.id.webViewContainer
        );
    }

    /**
     * Shared result sink: without a listener it does nothing, and because it keeps the listener,
     * it can report more than once per dialog.
     */
    public void makeResult(int errorCode, String errorText, String errorDetail, int eventType) {
        if (eveListener == null) {
            return;
        }

        NXPEveResult result = new NXPEveResult(errorCode, errorText, errorDetail);
        result.result.linkType = eventType;
        eveListener.onResult(result);
    }

    @Override
    public void evaluateJavascript(final String script) {
        ToyLog.d(EVE_INTERFACE_NAME, "evaluateJavascript", script);
        // Posting to the WebView runs the script on its UI thread, so callers on other threads,
        // such as JavaScript interface callbacks, can use this.
        currentWebView.post(new Runnable() {
            @Override
            public void run() {
                NXPEveDialog.super.evaluateJavascript(script);
            }
        });
    }

    /**
     * Returns the safe-area insets keyed top, bottom, right and left; below API 28 all four are
     * zero.
     */
    public HashMap<String, Integer> getDisplayCutOut() {
        int currentApiVersion = Build.VERSION.SDK_INT;

        if (currentApiVersion < Build.VERSION_CODES.P) {
            return makeDisplayCutOutMap(0, 0, 0, 0);
        }

        DisplayCutout displayCutout = mainActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

        // Insets are reported only when the window draws into the short-edge cutout area;
        // otherwise the page is not under the cutout and zeros are returned.
        if (displayCutout == null || mainActivity.getWindow().getAttributes().layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
            return makeDisplayCutOutMap(0, 0, 0, 0);
        }

        // Insets are divided by the full float density. For example, at 2.75 a 110px inset is
        // reported as 40.
        float scaleValue = mainActivity.getWindow().getDecorView().getResources().getDisplayMetrics().density;

        return makeDisplayCutOutMap(
                (int) (displayCutout.getSafeInsetTop() / scaleValue),
                (int) (displayCutout.getSafeInsetBottom() / scaleValue),
                (int) (displayCutout.getSafeInsetRight() / scaleValue),
                (int) (displayCutout.getSafeInsetLeft() / scaleValue));
    }

    private HashMap<String, Integer> makeDisplayCutOutMap(int top, int bottom, int right, int left) {
        HashMap<String, Integer> displayCutOutsMap = new HashMap<>();

        displayCutOutsMap.put(DISPLAY_CUT_OUT_TOP, top);
        displayCutOutsMap.put(DISPLAY_CUT_OUT_BOTTOM, bottom);
        displayCutOutsMap.put(DISPLAY_CUT_OUT_RIGHT, right);
        displayCutOutsMap.put(DISPLAY_CUT_OUT_LEFT, left);
        return displayCutOutsMap;
    }

    /**
     * An empty or null alertText falls back to the result's errorText. With forceDismiss, the page
     * closes before the alert shows; the result is reported, with an empty detail, when the
     * confirm button is clicked.
     */
    public void showAlertDialog(String alertText, final NXPEveResult eveResult, boolean forceDismiss) {
        final String alertMessage = NXStringUtil.isNullOrEmpty(alertText) ? eveResult.errorText : alertText;
        if (forceDismiss) {
            dismiss();
        }
        new NXPAlertDialog.Builder(mainActivity)
                .setMessage(alertMessage)
                .hideSoftNavigation()
                .setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        makeResult(eveResult.errorCode, eveResult.errorText, "", eveResult.result.linkType);
                    }
                })
                .create().show();
    }

    public void openLink(final NXPEveLinkInfo.NXPEveLinkType eveLinkType, NXPEveLinkInfo eveBannerLink) {
        // The page is dismissed before any link is followed, whatever the type; a link type
        // without a case below only closes the page.
        dismiss();
        switch (eveLinkType) {
            case URL_WEBVIEW: {
                NXPWebInfo webInfo = new NXPWebInfo(eveBannerLink.url);
                webInfo.setFullScreen(true);
                webInfo.setEventWeb(true);

                // Opens the link as a full-screen event page and reports the link type once that
                // page is closed.
                NXBoardManager.getInstance(mainActivity.getApplicationContext()).showWeb(mainActivity, webInfo, new NPCloseListener() {
                    @Override
                    public void onClose(NXToyCloseResult result) {
                        if (eveListener == null) {
                            return;
                        }

                        NXPEveResult eveResult = new NXPEveResult();
                        eveResult.result.linkType = eveLinkType.getValue();
                        eveListener.onResult(eveResult);
                    }
                });
                break;
            }
            case META:
            case META_PURCHASED: {
                // Without a listener the metadata has nowhere to go, so nothing is reported.
                if (eveListener == null) {
                    return;
                }

                NXPEveResult result = new NXPEveResult();
                result.result.linkType = eveLinkType.getValue();
                result.result.meta = eveBannerLink.meta;

                // Only the purchased variant carries the product id.
                if (eveLinkType.equals(NXPEveLinkInfo.NXPEveLinkType.META_PURCHASED)) {
                    result.result.pid = eveBannerLink.pid;
                }

                eveListener.onResult(result);
                break;
            }
            case URL_SCHEME:
            case URL_SCHEME_PURCHASED: {
                // Success is reported before the launch, so a scheme with no handling app is
                // logged but still counted as success.
                makeResult(NXToyErrorCode.SUCCESS.getCode(), "", "", eveLinkType.getValue());

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eveBannerLink.urlScheme));
                    // REORDER_TO_FRONT brings an existing instance of the target activity forward
                    // rather than stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mainActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToyLog.d(e.getMessage());
                }
                break;
            }
            case URL_BROWSER: {
                // As with URL schemes, the result is reported first; the browser is then launched
                // in a new task, and any failure is only logged.
                makeResult(NXToyErrorCode.SUCCESS.getCode(), "", "", eveLinkType.getValue());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eveBannerLink.url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mainActivity.startActivity(intent);
                } catch (Exception e) {
                    ToyLog.d("exception :"+e);
                }
                break;
            }
            case FORUM: {
                // A threadID of 0 opens the forum by forumID; otherwise the thread is opened
                // directly. The id not in use is passed as -1 in both calls.
                if (eveBannerLink.threadID == 0) {
                    NXBoardManager.getInstance(mainActivity.getApplicationContext()).showForum(mainActivity, eveBannerLink.forumID, -1, forumCloseListener);
                    return;
                }
                NXBoardManager.getInstance(mainActivity.getApplicationContext()).showForum(mainActivity, -1, eveBannerLink.threadID, forumCloseListener);
                break;
            }
            case COMMUNITY: {
                // A threadID of 0 opens the community home; otherwise the id is sent as the
                // threadId parameter. Banner, close and failure reports go through the shared
                // listener fields.
                if (eveBannerLink.threadID == 0) {
                    NXPCommunityManager.getInstance().showCommunity(mainActivity, communityBannerClickListener, communityCloseListener, communityFailedListener);
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("threadId", String.valueOf(eveBannerLink.threadID));
                NXPCommunityManager.getInstance().showCommunity(mainActivity, params, communityBannerClickListener, communityCloseListener, communityFailedListener);
                break;
            }

        }
    }

    /**
     * Hides the status and navigation bars, lays content out behind them and keeps them hidden
     * with sticky immersive mode; SYSTEM_UI_FLAG_VISIBLE is zero and adds nothing.
     */
    private int getEveSystemVisibility() {
        return View.SYSTEM_UI_FLAG_VISIBLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    }

    @Override
    public String getDialogName() {
        return "eve";
    }
}
