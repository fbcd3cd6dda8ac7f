/*
 * Hosts a stack of WebViews in one frame with a centered spinner on top. When a page opens a
 * window through JavaScript, it gets a new WebView, and closing that window returns to the
 * previous one. The deque's last element is the visible page, and every WebView goes through
 * initWebView, which configures it, attaches the two clients and pushes it. The listener given to
 * the public loadUrl is kept in a shared field and called at most once, by whichever of
 * onPageFinished or onReceivedError reports first. goBack walks a page's own history before
 * popping back to an earlier window.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Deque;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Custom WebView implementation
 */

 public class NXPCustomWebView extends FrameLayout {
	private ProgressBar progressBar;

	/**
	 * Used as a stack: the first element is the root WebView made in the constructor, and the last
	 * is the one shown and the target of loads and back navigation.
	 */
	private Deque<WebView> webViewQueue = new ArrayDeque<WebView>();

	public NXPCustomWebView(Context context) {
		super(context);

		progressBar = new ProgressBar(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(layoutParams);
		progressBar.setVisibility(GONE);

		WebView webView = new WebView(context);
		initWebView(webView);
		webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The WebView is added before the progress bar so the bar is drawn above the page.
		addView(webView);
		addView(progressBar);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(final WebView webView) {
		// Caching is off so each load fetches from the network; automatic JavaScript windows plus
		// multiple-window support are what make onCreateWindow fire for window.open calls.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		// Mixed content mode exists only from API 21, so older versions keep the platform default.
		if (Build.VERSION.SDK_INT >= 21)
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		webView.setWebViewClient(new NXPWebViewClient());
		webView.setWebChromeClient(new NXPChromeClient());

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// Pushing last makes this WebView the current one for every later load and back call.
		webViewQueue.addLast(webView);
	}

	public void loadUrl(@NonNull String url,@Nullable String postData, @Nullable NXPCustomWebViewListener listener) {
		ToyLog.dd("Custom web view load Url. url :" + url + " postData:" + postData);
		// Replaces any listener still waiting, so only the latest caller hears about the next
		// completion or error.
		this.listener = listener;
		loadUrl(url, postData);
	}

	public boolean canGoBack() {
		WebView currentWebView = getCurrentWebView();
		if (currentWebView == null) {
			ToyLog.d("In canGoBack, currentWebView is null");
			return false;
		}

		// With no history left in the top page, going back is still possible while an opened
		// window sits above the root; for example, a queue of size 2 returns true.
		if (currentWebView.canGoBack())
			return true;
		else
			return webViewQueue.size() > 1;

	}

	/**
	 * Go back to previous page
	 * 1. if the current webview can go back then simply go back.
	 * 2. if not, then remove current webview from webview queue and deploy previous webview from webview queue
	 *
	 * @param listener notified when a previous webview is shown or going back fails; may be null
	 */
	public void goBack(@Nullable NXPCustomWebViewListener listener) {
		if (!canGoBack()) {
			if (listener != null)
				listener.onError(-1, "Can not go back.", "");
			return;
		}

		// Non-null here, because canGoBack returns true only when a WebView is present.
		WebView currentWebView = getCurrentWebView();
		if (currentWebView.canGoBack()) {
			currentWebView.goBack();
		} else {
			// The listener passed to this method, not the stored field, receives the restored
			// window's current URL.
			WebView prevWebView = replaceToPrevWebView();
			if (prevWebView == null) {
				if (listener != null)
					listener.onError(-1, "Can not go back.", "");
			} else {
				if (listener != null)
					listener.onLoadCompleted(prevWebView.getUrl());
			}
		}
	}

	/**
	 * Detaches every child and drops the queue, spinner and pending listener references.
	 */
	public void clear() {
		removeAllViews();
		webViewQueue.clear();
		webViewQueue = null;
		progressBar = null;
		listener = null;
	}

	private void loadUrl(String url, String postData) {
		WebView currentWebView = getCurrentWebView();
		if (currentWebView == null) {
			ToyLog.d("currentWebView is null");
			return;
		}

		// Non-null postData is sent as a POST body encoded as UTF-8, so "id=7&p=x" goes out as
		// those bytes; otherwise a plain GET load is issued.
		if (NXStringUtil.isNotNull(postData))
			currentWebView.postUrl(url, postData.getBytes(Charset.forName("UTF-8")));
		else
			currentWebView.loadUrl(url);
	}

	private void showProgressbar() {
		if (progressBar != null)
			progressBar.setVisibility(VISIBLE);
	}

	private void dismissProgressbar() {
		if (progressBar != null)
			progressBar.setVisibility(GONE);
	}

	private WebView getCurrentWebView() {
		return webViewQueue.peekLast();
	}

	@Nullable
	private WebView replaceToPrevWebView() {
		try {
			ToyLog.dd("customVebViewQueue size :" + webViewQueue.size());

			// The root WebView is never popped, so a queue of one yields null and the page stays.
			if (webViewQueue.size() <= 1)
				return null;

			WebView currentWebView = webViewQueue.removeLast();
			// Stopping the popped WebView halts its pending loading before it is detached.
			currentWebView.stopLoading();
			removeView(currentWebView);

			WebView prevWebView = getCurrentWebView();
			if (prevWebView != null) {
				// onCreateWindow removed every child, so the previous WebView has to be re-added;
				// the progress bar is then raised so it stays drawn above it.
				addView(prevWebView);
				bringChildToFront(progressBar);
			}

			return prevWebView;
		} catch (Exception e) {
			ToyLog.d("closeWindow exception:" + e.toString());
		}

		return null;
	}

	public interface NXPCustomWebViewListener {
		void onLoadCompleted(final String url);

		void onError(final int errorCode, final String description, final String failingUrl);
	}

	/**
	 * One-shot: onPageFinished and onReceivedError clear it after calling it.
	 */
	private NXPCustomWebViewListener listener;

	public class NXPChromeClient extends WebChromeClient {
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			ToyLog.dd("onCreateWindow ");
			try {
				// Detaches the current page and spinner while the page stays in the queue, so
				// replaceToPrevWebView can show it again later.
				removeAllViews();

				WebView childWebView = new WebView(getContext());
				// initWebView pushes the child, making it the current WebView.
				initWebView(childWebView);
				childWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				addView(childWebView);

				// Re-added after the child so the spinner is on top; skipped once clear has nulled
				// it.
				if (progressBar != null)
					addView(progressBar);

				// Handing the new WebView through the transport and sending the message lets the
				// opener's window.open target it; returning true tells WebView a window was
				// created, and false that none was.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childWebView);

				resultMsg.sendToTarget();
				return true;
			} catch (Exception e) {
				ToyLog.d("onCreateWindow exception:" + e);
				return false;
			}
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			ToyLog.dd("============onCloseWindow================");
			// Pops the closing window and restores the one beneath it, unless only the root is
			// left.
			replaceToPrevWebView();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
			// The alert is drawn with NXPAlertDialog only when the Android release string starts
			// with "4." and the context is an Activity; every other case uses the default WebView
			// handling.
			if (Build.VERSION.RELEASE.startsWith("4.")) {
				Context context = getContext();

				ToyLog.d("context info: " + context.getClass().getName());

				if (!(context instanceof Activity)) {
					return super.onJsAlert(view, url, message, result);
				}
				NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);

				new NXPAlertDialog.Builder(context)
						.setMessage(message)
						.setPositiveButton(localeManager.getString(R.string.yes), new OnClickListener() {
							@Override
							public void onClick(View v) {
								result.confirm();
							}
						})
						.setCancelable(false)
						.create()
						.show();
				// Returning true makes the page wait until result.confirm runs from the button;
				// the dialog cannot be cancelled, so the button is its only exit.
				return true;
			}

			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
			if (Build.VERSION.RELEASE.startsWith("4.")) {
				Context context = getContext();
				ToyLog.d("context info: " + context.getClass().getName());

				if (!(context instanceof Activity)) {
					return super.onJsConfirm(view, url, message, result);
				}

				NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);

				// Yes confirms and no cancels the JavaScript confirm, so its return value follows
				// the button pressed.
				new NXPAlertDialog.Builder(context)
						.setMessage(message)
						.setPositiveButton(localeManager.getString(R.string.yes), new OnClickListener() {
							@Override
							public void onClick(View v) {
								result.confirm();
							}
						})
						.setNegativeButton(localeManager.getString(R.string.no), new OnClickListener() {
							@Override
							public void onClick(View v) {
								result.cancel();
							}
						})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}

			return super.onJsConfirm(view, url, message, result);
		}
	}

	public class NXPWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgressbar();

			ToyLog.dd("NXPWebViewClient.onPageStarted url:" + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissProgressbar();

			int progress = view.getProgress();
			ToyLog.dd("NXPWebViewClient.onPageFinished url:" + url + " , progress: " + progress);

			// A finish event below 100% progress is skipped, leaving the listener for a later
			// complete finish or an error.
			if (progress < 100)
				return;

			if (listener != null) {
				listener.onLoadCompleted(url);
				listener = null;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			dismissProgressbar();

			ToyLog.d("NXPCustomWebview.onReceivedError", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
			if (listener != null) {
				listener.onError(errorCode, description, failingUrl);
				listener = null;
			}
		}

		// Links that are not http(s) or about:blank are handed to another app; returns true when consumed.
		private boolean handleUri(Uri url) {
			ToyLog.dd("uri.toString() :" + url.toString());

			// Schemes other than those starting with "http" (so https too) or "about:blank", such
			// as tel:, go to a browsable ACTION_VIEW intent; true is returned even when
			// startActivity throws, so the WebView never loads them itself.
			if (!url.toString().startsWith("http") && !url.toString().startsWith("about:blank")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing the component and selector leaves resolution to the URI and the
					// browsable category alone.
					intent.setComponent(null);
					intent.setSelector(null);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getContext().startActivity(intent);
				} catch (Exception e) {
					ToyLog.d("startActivity Exception.:"+ e);
				}
				return true;
			} else
				return false;
		}

		/**
		 * The API 24 signature supplies a WebResourceRequest, while older versions call the String
		 * overload below; both share handleUri.
		 */
		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			ToyLog.dd("shouldOverrideUrlLoading(WebView view, WebResourceRequest request) :" + uri.toString() + "  method:" + request.getMethod() + " , header:" + request.getRequestHeaders());
			return handleUri(uri);
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			ToyLog.dd("shouldOverrideUrlLoading(WebView view, String url) :" + uri);
			return handleUri(uri);
		}
	}
}
