/*
 * A dialog that shows a list of banners one at a time in a single web view, each with an optional
 * action button and a don't-show-today checkbox. createView builds the banner view and its
 * listeners, and activityCreated loads the banner at currentBannerIdx. Each close or back press
 * advances the index; once past the end of the list, the banner manager dismisses the dialog.
 * setBannerInfoList must be called before loading, because loadNextBanner, onBackPressed and the
 * listeners all read bannerList. On a configuration change the view is rebuilt around the same web
 * view, banner index and saved child state.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPBannerView;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

public class NPFullBannerDialog extends NPDialogBase {

	public static final String TAG = "NPFullBannerDialog";
	/**
	 * landType value for which the action button is hidden.
	 */
	private static final int WORK_ON_BTN_TYPE_NONE = 2;
	private NXPBannerView bannerView;
	private List<NXToyBanner> bannerList;
	private NXBannerManager bannerManager;
	/**
	 * Index of the banner on screen, shared by the checkbox listener, back handling and the
	 * configuration-change rebuild.
	 */
	private int currentBannerIdx;

	public static NPFullBannerDialog newInstance(Activity activity) {
		NPFullBannerDialog dialog = new NPFullBannerDialog();
		Bundle args = new Bundle();
		// Only the theme goes into the arguments; the banner list is not in the bundle and is
		// supplied through setBannerInfoList.
		args.putInt("android:theme", getToyDefaultTheme(activity));
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View createView() {
		// createView resets the index to 0, so onConfigurationChanged saves it before calling
		// createView and puts it back afterwards.
		this.currentBannerIdx = 0;
		this.bannerManager = NXBannerManager.getInstance(applicationContext);
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		String dontShowTodayText = localeManager.getString(R.string.dont_show_today);
		bannerView = (NXPBannerView) View.inflate(applicationContext, R.layout.nxp_banner_view, null);
		bannerView.setOnCloseButtonClickListener(new NXClickListener() {

			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		bannerView.setOnBannerClickListener(new NXPBannerView.NXPBannerClickListener() {
			@Override
			public void onClick(int key, int banerButtonType) {
				// Negative keys are ignored; any other key is used directly as an index into
				// bannerList.
				if(key < 0){
					ToyLog.d("key is invalid banner key:" + key);
					return;
				}

				boolean isWorkOnButton = false;
				// Button type 0 means the action button and is passed on as 1; every other type is
				// passed as 0.
				if(banerButtonType == 0){
					isWorkOnButton = true;
				}

				bannerManager.clickBanner(getActivity(), NPFullBannerDialog.this, bannerList.get(key), isWorkOnButton ? 1 : 0);
			}
		});

		bannerView.setOnCheckBoxChangeListener(new NXPBannerView.NXPBannerCheckBoxChangeListener() {
			@Override
			public void onChangeCheckBox(boolean checked) {
				if(currentBannerIdx >= bannerList.size()){
					ToyLog.d("banner currentIndex is invalid  curIndex:" + currentBannerIdx + "  , bannerSize:" + bannerList.size());
					return;
				}
				// Checking stores today's date, formatted yyyyMMdd, against this banner's sn;
				// unchecking stores an empty string in its place.
				if(checked){
					String currentDate = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
					bannerManager.setNotShowDateForBanner((bannerList.get(currentBannerIdx).sn), currentDate);
				}else{
					bannerManager.setNotShowDateForBanner((bannerList.get(currentBannerIdx).sn), "");
				}
			}
		});
		bannerView.setCheckBoxButtonText(dontShowTodayText);

		WebView webView = createBannerWebView(bannerView);
		bannerView.addBannerWebView(webView);

		return bannerView;
	}

	private WebView createBannerWebView(NXPWebViewClientInterface webViewClientInterface){
		// Built with the activity rather than applicationContext.
		WebView webView = new WebView(getActivity());
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new NXPBannerWebViewClient(webViewClientInterface));

		// A colour of 0 is fully transparent, so whatever lies behind the web view shows through.
		webView.setBackgroundColor(0);
		WebSettings ws = webView.getSettings();
		// this will enable the javascript.
		ws.setJavaScriptEnabled(true);
		// To show photos fitting Screen
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		return webView;
	}

	/**
	 * Passes page events to the given interface; with no interface set, URL loading falls back to
	 * the default WebViewClient behaviour.
	 */
	private class NXPBannerWebViewClient extends WebViewClient{

		private NXPWebViewClientInterface webViewClientInterface;

		public NXPBannerWebViewClient(NXPWebViewClientInterface webViewClientInterface){
			this.webViewClientInterface = webViewClientInterface;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(webViewClientInterface != null){
				webViewClientInterface.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(webViewClientInterface != null){
				webViewClientInterface.onPageFinished(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(webViewClientInterface != null){
				return webViewClientInterface.shouldOverrideUrlLoading(view, url);
			}else{
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if(webViewClientInterface != null){
				webViewClientInterface.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
	}

	@Override
	protected void activityCreated() {
		loadNextBanner();
	}

	@Override
	public synchronized void onBackPressed() {
		// Past the last banner, the dialog is dismissed through the banner manager instead of
		// loading another.
		currentBannerIdx++;
		if (currentBannerIdx < bannerList.size()) {
			loadNextBanner();
		}else{
			Dialog dialog = getDialog();
			bannerManager.dismissBannerDialog(dialog);
		}
	}

	public void setBannerInfoList(List<NXToyBanner> bannerList) {
		this.bannerList = bannerList;
	}

	private void loadNextBanner(){
		NXToyBanner toyBanner = bannerList.get(currentBannerIdx);
		// The action button is hidden when there is no button text or when landType is
		// WORK_ON_BTN_TYPE_NONE.
		if(NXStringUtil.isNull(toyBanner.buttonText) || toyBanner.landType == WORK_ON_BTN_TYPE_NONE){
			bannerView.setWorkOnButtonVisibility(View.GONE);
		}else{
			bannerView.setWorkOnButtonText(toyBanner.buttonText);
			bannerView.setWorkOnButtonVisibility(View.VISIBLE);
		}

		// The checkbox is cleared for each banner, so a tick does not carry over to the next one.
		bannerView.setChecked(false);
		// The index is handed to the view as the banner key, which comes back as key in the click
		// listener.
		bannerView.loadUrl(toyBanner.imgURL, currentBannerIdx);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}

		// The web view is detached before the rebuild so the loaded page survives, and the child
		// views' state is saved by resource id.
		WebView webView = bannerView.removeBannerWebView();
		List<NXPUIBackupUtil.ViewData> viewDataList = NXPUIBackupUtil.backupViewDataFromDialog(dialog, bannerView.getBackupResouceIdList());

		int bannerIdx = currentBannerIdx;
		bannerView = (NXPBannerView) createView();
		currentBannerIdx = bannerIdx;
		bannerView.addBannerWebView(webView);
		bannerView.setBannerKey(currentBannerIdx);

		dialog.setContentView(bannerView);
		NXPUIBackupUtil.restoreViewDataToDialog(dialog, viewDataList);
	}
}
