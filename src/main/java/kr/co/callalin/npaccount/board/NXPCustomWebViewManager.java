/*
 * Keeps one custom web view laid over an activity and drives it from any thread. Each public
 * action except canGoBack runs on the main thread, either at once or posted through a main-looper
 * Handler. show adds the view to the window's decor view with the given margins, or only updates
 * the margins if it is already attached. goUrl, goBack and close act on that same shared view.
 * Results reach the optional listener through dispatchResult, which does nothing when the listener
 * is null.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.board.result.NXCloseCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXPGoUrlCustomWebResult;
import kr.co.callalin.npaccount.board.result.NXShowCustomWebResult;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPCustomWebViewManager {
    /**
     * Shared by every method; null before the first show and again after close.
     */
    private NXPCustomWebView customWebView;

    /**
     * Private, so the only instance is the one getInstance returns.
     */
    private NXPCustomWebViewManager() {
    }

    private static class Singleton {
        private static final NXPCustomWebViewManager instance = new NXPCustomWebViewManager();
    }

    public static NXPCustomWebViewManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Both branches report an NXShowCustomWebResult, so the listener cannot tell from that result
     * alone whether a new view was added or only its margins changed.
     */
    public void show(@NonNull final Activity activity, @NonNull final Rect margin, @Nullable final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (NXPCustomWebViewManager.this.isShowing()) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) NXPCustomWebViewManager.this.customWebView.getLayoutParams();
                    ToyLog.dd("layoutParam :" + layoutParams);
                    if (layoutParams != null) {
                        ToyLog.dd("layoutParam class name:" + layoutParams.getClass().getName());
                        // Changes the attached view's existing params in place; requestLayout
                        // makes the parent apply the new margins.
                        NXPCustomWebViewManager.this.setMargin(layoutParams, margin);
                        NXPCustomWebViewManager.this.customWebView.invalidate();
                        NXPCustomWebViewManager.this.customWebView.requestLayout();
                    }
                    NXPCustomWebViewManager.this.dispatchResult(listener, new NXShowCustomWebResult());
                    return;
                }

                // Built here, on the UI thread inside runOnUiThread, because views must be created
                // and attached there.
                NXPCustomWebViewManager.this.customWebView = new NXPCustomWebView(activity);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                NXPCustomWebViewManager.this.setMargin(params, margin);

                NXPCustomWebViewManager.this.customWebView.setLayoutParams(params);

                ViewGroup viewGroup = NXPCustomWebViewManager.this.getDecorView(activity);
                // Being added to the decor view, the web view sits on top of the activity's
                // content and fills it apart from the margins.
                viewGroup.addView(customWebView);

                NXPCustomWebViewManager.this.dispatchResult(listener, new NXShowCustomWebResult());
            }
        });
    }

    /**
     * True only while the view exists and has a parent, so a view detached by other code counts as
     * not showing.
     */
    public boolean isShowing() {
        if (customWebView == null) {
            return false;
        }

        ViewParent parent = customWebView.getParent();
        return parent != null;
    }

    /**
     * goUrl: when nothing is showing, the listener still gets a result at once and no page loads.
     * A successful load and a load error both send a fresh NXPGoUrlCustomWebResult with no fields
     * set here.
     */
    public void goUrl(@NonNull final String url, @Nullable final String postData, @Nullable final NPListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!NXPCustomWebViewManager.this.isShowing()) {
                    NXPCustomWebViewManager.this.dispatchResult(listener, new NXPGoUrlCustomWebResult());
                    return;
                }
                NXPCustomWebViewManager.this.customWebView.loadUrl(url, postData, new NXPCustomWebView.NXPCustomWebViewListener() {
                    @Override
                    public void onLoadCompleted(String failUrl) {
                        NXPCustomWebViewManager.this.dispatchResult(listener, new NXPGoUrlCustomWebResult());
                    }

                    @Override
                    public void onError(int errorCode, String description, String failUrl) {
                        ToyLog.dd("onError, code:" + errorCode + ", description:" + description + ", failUrl:" + failUrl);
                        NXPCustomWebViewManager.this.dispatchResult(listener, new NXPGoUrlCustomWebResult());
                    }
                });
            }
        });
    }

    /**
     * Runs on the caller's thread; isShowing goes first, so customWebView is never dereferenced
     * while null.
     */
    public boolean canGoBack() {
        return isShowing() && customWebView.canGoBack();
    }

    /**
     * Does nothing when no view is showing; otherwise it passes null to the view's goBack.
     */
    public void goBack(@Nullable final NPListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!NXPCustomWebViewManager.this.isShowing()) {
                    return;
                }
                customWebView.goBack(null);
            }
        });
    }

    /**
     * Removes and clears the view, then reports an NXCloseCustomWebResult even when no view was
     * open.
     */
    public void close(@Nullable final NPListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXPCustomWebViewManager.this.removeCustomViewFromParent();
                NXPCustomWebViewManager.this.dispatchResult(listener, new NXCloseCustomWebResult());
            }
        });
    }

    /**
     * On the main thread the task runs at once, inside the caller's call; on any other thread it
     * is posted and runs later, so the caller returns first.
     */
    private void runOnUiThread(Runnable run) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(run);
        }
    }

    /**
     * clear() runs before the reference is dropped, and the null means the next show builds a
     * fresh view; it returns false only when no view exists.
     */
    private boolean removeCustomViewFromParent() {
        if (customWebView == null) {
            return false;
        }

        ViewGroup viewGroup = getParentViewGroup(customWebView);
        if (viewGroup != null) {
            viewGroup.removeView(customWebView);
        }

        customWebView.clear();
        customWebView = null;
        return true;
    }

    /**
     * Maps each Rect side onto the matching margin; for example Rect(10, 20, 30, 40) gives left
     * 10, top 20, right 30 and bottom 40.
     */
    private void setMargin(FrameLayout.LayoutParams params, Rect margin) {
        params.topMargin = margin.top;
        params.bottomMargin = margin.bottom;
        params.leftMargin = margin.left;
        params.rightMargin = margin.right;
    }

    /**
     * The decor view is the window's top-level view, which holds the activity's whole content.
     */
    private ViewGroup getDecorView(Activity activity) {
        Window window = activity.getWindow();
        return (ViewGroup) window.getDecorView();
    }

    /**
     * Returns null when the view is not attached or its parent is not a ViewGroup.
     */
    @Nullable
    private ViewGroup getParentViewGroup(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            return (ViewGroup) parent;
        }
        return null;
    }

    private void dispatchResult(@Nullable NPListener listener, NXToyResult result) {
        if (listener == null) {
            return;
        }
        listener.onResult(result);
    }
}
