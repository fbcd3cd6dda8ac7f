/*
 * Shows web content in an NXPWebView placed, through this fragment, over an activity's
 * android.R.id.content, so it covers the screen. Settings travel as a JSON string in the arguments
 * bundle and are read back on first need, which lets them outlive recreation. A show call either
 * adds the fragment and keeps the URL or request in initialRequest until onCreateView builds the
 * web view, or loads it at once if the fragment is already added. Most view work is posted with
 * runOnUiThread. close removes the fragment and reports a success result to the close listener.
 */
package kr.co.callalin.toy.android.ui.web;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWebSettings;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;

/**
 * 웹뷰 화면
 */
public class NXPWebFragment extends Fragment implements INXPWeb {

    /**
     * Bundle key for the settings, written by newInstance and setWebSettings and read by
     * loadWebSettings.
     */
    private static final String KEY_WEB_SETTINGS = "webSettings";

    /**
     * Filled lazily by loadWebSettings; once that has run it is never null.
     */
    private NXPWebSettings webSettings;
    private NXPWebView webView;
    /**
     * Kept here so a listener set before the web view exists is still applied in onCreateView.
     */
    private NXPWebViewListener webViewListener;
    private NPCloseListener closeListener;
    /**
     * Request loaded by initContent when the view is built; it is not cleared afterwards, so a
     * rebuilt view loads it again.
     */
    private NXPWebURLRequest initialRequest;

    /**
     * A null webSettings leaves the key out of the bundle, so loadWebSettings falls back to a
     * default NXPWebSettings.
     */
    public static NXPWebFragment newInstance(NXPWebSettings webSettings) {
        NXPWebFragment fragment = new NXPWebFragment();

        Bundle args = new Bundle();
        if (webSettings != null) {

            String webSettingsJsonString = null;
            try {
                webSettingsJsonString = NXJsonUtil.toJsonString(webSettings);
            } catch (Exception e) {
                ToyLog.d("Failed toJsonString webSettings : " + webSettings + ", exception : " + e.toString());
                e.printStackTrace();
            }
            // If serialization failed this stores null, which loadWebSettings treats as missing.
            args.putString(KEY_WEB_SETTINGS, webSettingsJsonString);
        }

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a full-size transparent FrameLayout holding a new web view and returns it, or returns
     * no view when there is no activity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return null;
        }

        // Settings must be loaded before layoutWebView, which reads their margins.
        loadWebSettings();

        FrameLayout webViewLayout = new FrameLayout(activity);

        webViewLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );

        webViewLayout.setBackgroundResource(android.R.color.transparent);

        this.webView = new NXPWebView(activity);
        this.webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.webView.setWebViewListener(this.webViewListener);

        webViewLayout.addView(this.webView);

        // Called from the UI thread here, so runOnUiThread runs the layout at once rather than
        // later.
        layoutWebView();

        // Comes last because load needs this.webView to be set, or the request is dropped.
        initContent();

        return webViewLayout;
    }

    /**
     * Returns early if settings are already held, so a value set by setWebSettings is not replaced
     * by the bundle copy.
     */
    private void loadWebSettings() {
        if (this.webSettings != null) {
            return;
        }

        Bundle args = this.getArguments();

        NXPWebSettings webSettings = null;

        if (args != null) {
            String webSettingsString = args.getString(KEY_WEB_SETTINGS);
            // Only a string that passes isNotNull and parses is used; parse errors are logged and
            // swallowed.
            if (NXStringUtil.isNotNull(webSettingsString)) {
                try {
                    webSettings = NXJsonUtil.fromObject(webSettingsString, NXPWebSettings.class);
                } catch (Exception e) {
                    ToyLog.d("Exception occurred while NXJsonUtil.fromObject(webSettingsString) : " + e.toString() + ", webSettingsString : " + webSettingsString);
                    e.printStackTrace();
                }
            }
        }

        // Falls back to default settings, so getWebSettings and dispatchCloseResult can rely on a
        // non-null value.
        this.webSettings = (null != webSettings ? webSettings : new NXPWebSettings());
    }

    private void initContent() {
        if (this.initialRequest != null) {
            this.load(initialRequest);
        }
    }

    /**
     * Applies the settings' margins to the web view; for margins with top 48 and the rest 0, the
     * page starts 48 pixels below the top of the layout.
     */
    private void layoutWebView() {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXPWebView webView = NXPWebFragment.this.webView;
                NXPWebSettings webSettings = NXPWebFragment.this.webSettings;

                if (webView == null || webSettings == null) {
                    return;
                }

                // Reuses the params set in onCreateView and only creates MATCH_PARENT ones if none
                // exist.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)webView.getLayoutParams();

                if (layoutParams == null) {
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }

                Rect margins = webSettings.getMargins();

                layoutParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);

                webView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void setWebViewListener(NXPWebViewListener webViewListener) {
        this.webViewListener = webViewListener;

        // Before onCreateView there is no web view; the stored listener is applied there instead.
        if (this.webView != null) {
            this.webView.setWebViewListener(webViewListener);
        }
    }

    @Override
    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Does nothing if the activity is null or finishing; a null url adds the fragment without
     * changing any request already kept.
     */
    @Override
    public void show(final Activity activity, @Nullable final String url) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    ToyLog.d("Activity has already been finished.");
                    return;
                }

                // Adding the same fragment twice is avoided; the url goes straight to the existing
                // web view.
                if (NXPWebFragment.this.isAdded()) {
                    ToyLog.d("Fragment has already been added.");
                    if (url != null) {
                        NXPWebFragment.this.load(url);
                    }
                    return;
                }

                // The web view does not exist yet, so the url is wrapped and kept for initContent.
                if (url != null) {
                    NXPWebURLRequest request = new NXPWebURLRequest(url);
                    NXPWebFragment.this.initialRequest = request;
                }

                FragmentManager fragmentManager = activity.getFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Should be top layer fragment to be put on.
                int fragmentId = android.R.id.content;

                fragmentTransaction.add(fragmentId, NXPWebFragment.this);
                // commitAllowingStateLoss() does not throw if state is already saved. Only
                // isFinishing is checked before it.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Same flow as the String variant, but the request is kept as given.
     */
    @Override
    public void show(final Activity activity, @Nullable final NXPWebURLRequest request) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    ToyLog.d("Activity has already been finished.");
                    return;
                }

                if (NXPWebFragment.this.isAdded()) {
                    ToyLog.d("Fragment has already been added.");
                    if (request != null) {
                        NXPWebFragment.this.load(request);
                    }
                    return;
                }

                if (request != null) {
                    NXPWebFragment.this.initialRequest = request;
                }

                FragmentManager fragmentManager = activity.getFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Should be top layer fragment to be put on.
                int fragmentId = android.R.id.content;

                fragmentTransaction.add(fragmentId, NXPWebFragment.this);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Dropped silently when there is no activity, the activity is finishing, or the view is not
     * built yet; use show to have a request kept for later.
     */
    @Override
    public void load(@NonNull final String url) {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                NXPWebView webView = NXPWebFragment.this.webView;
                if (webView == null) {
                    return;
                }

                webView.load(url);
            }
        });
    }

    /**
     * Same guards as the String variant; calls made before the view is built are lost.
     */
    @Override
    public void load(@NonNull final NXPWebURLRequest request) {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                NXPWebView webView = NXPWebFragment.this.webView;
                if (webView == null) {
                    return;
                }

                webView.load(request);
            }
        });
    }

    /**
     * The result is always SUCCESS with an empty message, whether or not a removal happened.
     */
    @Override
    public void close() {
        // Ensures webSettings is set, because dispatchCloseResult reads its tag.
        if (this.webSettings == null) {
            this.loadWebSettings();
        }

        Activity activity = this.getActivity();
        // With no usable activity, nothing is removed and success is reported right away on the
        // calling thread.
        if (activity == null || activity.isFinishing()) {
            this.dispatchCloseResult(NXToyErrorCode.SUCCESS.getCode(), "");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fragment that was never added, or is already gone, has nothing to remove.
                if (!NXPWebFragment.this.isAdded()) {
                    NXPWebFragment.this.dispatchCloseResult(NXToyErrorCode.SUCCESS.getCode(), "");
                    return;
                }

                FragmentManager fragmentManager = NXPWebFragment.this.getFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.remove(NXPWebFragment.this);
                fragmentTransaction.commitAllowingStateLoss();

                // The result is dispatched right after the commit, before the removal has actually
                // run.
                NXPWebFragment.this.dispatchCloseResult(NXToyErrorCode.SUCCESS.getCode(), "");
            }
        });
    }

    /**
     * Does nothing without a close listener; the settings tag is passed as screenName so the
     * listener can tell which screen closed.
     */
    private void dispatchCloseResult(int errorCode, String message) {
        if (this.closeListener == null) {
            return;
        }

        NXToyCloseResult closeResult = new NXToyCloseResult(errorCode, message);
        closeResult.screenName = this.webSettings.getTag();
        this.closeListener.onClose(closeResult);
    }

    /**
     * Stores the settings both in the arguments bundle, so a recreated fragment gets them back,
     * and in the field for immediate use.
     */
    @Override
    public void setWebSettings(@NonNull NXPWebSettings webSettings) {
        Bundle args = this.getArguments();
        if (args == null) {
            args = new Bundle();
            this.setArguments(args);
        }

        String webSettingsJsonString = null;
        try {
            webSettingsJsonString = NXJsonUtil.toJsonString(webSettings);
        } catch (Exception e) {
            ToyLog.d("Failed toJsonString webSettings : " + webSettings + ", exception : " + e.toString());
            e.printStackTrace();
        }

        // On serialization failure neither the bundle nor the field changes.
        if (NXStringUtil.isNull(webSettingsJsonString)) {
            return;
        }

        args.putString(KEY_WEB_SETTINGS, webSettingsJsonString);
        this.webSettings = webSettings;

        // Also update web view layout with new web settings only when the fragment
        // has been added to the related activity.
        if (this.isAdded()) {
            this.layoutWebView();
        }
    }

    /**
     * Never returns null, since loadWebSettings supplies defaults when the bundle has none.
     */
    @Override
    public NXPWebSettings getWebSettings() {
        if (this.webSettings == null) {
            this.loadWebSettings();
        }
        return this.webSettings;
    }

    /**
     * Reads the web view on the calling thread; returns false before the view is built.
     */
    @Override
    public boolean canGoBack() {
        final NXPWebView webView = this.webView;
        if (webView == null) {
            return false;
        }

        return webView.canGoBack();
    }

    /**
     * Posted to the UI thread and skipped when the activity is finishing or the web view does not
     * exist.
     */
    @Override
    public void goBack() {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                if (NXPWebFragment.this.webView == null) {
                    return;
                }

                NXPWebFragment.this.webView.goBack();

            }
        });
    }
}
