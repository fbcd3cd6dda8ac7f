/*
 * Shows an offerwall web page in a WebView inside a dialog and lets the user switch to a help
 * page, which is the configured page-server URL plus "/offerwall/help". newInstance stores the
 * toolbar title, theme, the activity's requested orientation and the web info as JSON in the
 * arguments. initContent parses the web info back, adds the WebView that createView built to the
 * layout and registers a JavaScript bridge. The web view client sets the title when each page
 * starts and records in printedPageInfo which page finished loading. Back presses, the header
 * button and configuration changes all branch on that field, and dismissing the dialog restores
 * the activity's saved orientation.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPOfferwallDialog extends NPWebDialogBase {
	public final static String TAG = NXPOfferwallDialog.class.getSimpleName();
	private static final String KEY_OFFERWALL_TITLE = "offerwallTitle";
	private static final String KEY_SCREEN_ORIENTATION = "screenOrientation";
	/**
	 * The two values printedPageInfo can hold; because the field defaults to 0, the contents page
	 * is assumed until a page finishes loading.
	 */
	private static final int KEY_OFFERWALL_CONTENTS_PAGE = 0;
	private static final int KEY_OFFERWALL_HELP_PAGE = 1;
	private String offerwallTitle;
	private String helpPageUrl;

	
	private TextView title;
	
	/**
	 * The page that last finished loading, set only in onPageFinished, either
	 * KEY_OFFERWALL_CONTENTS_PAGE or KEY_OFFERWALL_HELP_PAGE.
	 */
	private int printedPageInfo;
	
	public static NXPOfferwallDialog newInstance(Activity activity, NXPWebInfo webInfo, String toolbarTitle) {
		NXPOfferwallDialog dialog = new NXPOfferwallDialog();
		Bundle args = new Bundle();
		args.putString(KEY_OFFERWALL_TITLE, toolbarTitle);
		args.putInt("android:theme", getToyDefaultTheme(activity));
		// Saves the orientation the activity requested before this dialog was shown, so onDismiss
		// can put it back.
		args.putInt(KEY_SCREEN_ORIENTATION, activity.getRequestedOrientation());
		// The web info is carried as a JSON string because initContent rebuilds the object from
		// the arguments.
		String webInfoString = NXJsonUtil.toJsonString(webInfo);
		args.putString("web_info", webInfoString);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public NXToyRequestTag getRequestTag() {
		return NXToyRequestTag.ShowOfferwall;
	}
	
	@Override
	public View createView() {
		currentWebView = new WebView(getActivity());
		currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
		
		// Pins text zoom at 100 percent so the page text keeps its authored size.
		currentWebView.getSettings().setTextZoom(100);
		
		return super.createView();
	}

	@Override
	void initContent(Dialog dialog) {

		// Falls back to "{}" when the arguments have no web info.
		String strInitParam = getArguments().getString("web_info", "{}");
		webInfo = NXJsonUtil.fromObject(strInitParam, NXPWebInfo.class);

		ToyLog.d(TAG + " initContent, Dialog dialog : " + dialog);
		dialog.setContentView(R.layout.nxp_offerwall_web);
		
		webViewContainer = (FrameLayout)dialog.findViewById(R.id.webViewContainer);
		webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		title = (TextView)dialog.findViewById(R.id.title);
		closeButton = dialog.findViewById(R.id.closeBtn);
		backButton = dialog.findViewById(R.id.backBtn);
		progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
		
		offerwallTitle = getArguments().getString(KEY_OFFERWALL_TITLE);
		
		((ImageButton)backButton).setImageResource(R.drawable.common_webview_question_btn_selector);
		
		// The help page is told apart from other pages by checking whether a URL contains this
		// string.
		helpPageUrl = NXPApplicationConfigManager.getInstance()
				.getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl() + "/offerwall/help";
		
		// Page scripts can reach NXPOfferwallJavaScriptInterface through the global name
		// "Offerwall".
		currentWebView.addJavascriptInterface(new NXPOfferwallJavaScriptInterface(), "Offerwall");
	}

	@Override
	public String getDialogName() {
		return "offerwall";
	}

	@Override
	public void onBackPressed() {
		// Back on the contents page closes the dialog, and back on the help page reloads the
		// offerwall URL from getURL instead of using WebView history.
		hideProgressbar();
		if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
			dismiss();
		} else if (printedPageInfo == KEY_OFFERWALL_HELP_PAGE){
			loadURL(getURL());
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		Activity activity = getActivity();
		// The orientation is restored before the base dismiss logic runs.
		activity.setRequestedOrientation(getArguments().getInt(KEY_SCREEN_ORIENTATION));

		super.onDismiss(dialog);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		ToyLog.d(TAG + ", onSaveInstanceState");

		// Copies the original orientation from the arguments into the saved state.
		outState.putInt(KEY_SCREEN_ORIENTATION, getArguments().getInt(KEY_SCREEN_ORIENTATION));

		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void setHeaderButtonClickListener() {
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// The same button opens help from the contents page and acts as back from the
					// help page.
					if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
						loadURL(helpPageUrl);
					} else if (printedPageInfo == KEY_OFFERWALL_HELP_PAGE){
						onBackPressed();
					}
				}
			});
		}

		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	@Override
	protected NPWebViewClient getWebViewClient() {
		return new NPWebDialogBase.NPWebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The check is a substring match, so a help URL with a query string or fragment
				// still counts as the help page.
				if (url.contains(helpPageUrl)) {
					setTitle(NXToyLocaleManager.getInstance().getString(R.string.npres_offerwall_help_view_title));
				} else {
					setTitle(offerwallTitle);
				}
				
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgressbar();

				// A URL containing "redirect_uri" leaves the button and printedPageInfo as they
				// were.
				if(url.contains("redirect_uri")){
					return;
				}
				
				// The header button is shown only after a page other than a redirect has finished
				// loading.
				backButton.setVisibility(View.VISIBLE);
				
				if (url.contains(helpPageUrl)) {
					((ImageButton)backButton).setImageResource(R.drawable.common_titlebar_back_btn_selector);
					printedPageInfo = KEY_OFFERWALL_HELP_PAGE;
				} else {
					((ImageButton)backButton).setImageResource(R.drawable.common_webview_question_btn_selector);
					printedPageInfo = KEY_OFFERWALL_CONTENTS_PAGE;
				}
			}
		};
	}

	@Override
	List<Integer> getManagedViewIdList() {
		// Ids of the views in nxp_offerwall_web that this dialog looks up, handed to the base
		// class.
		return Arrays.asList(R.id.closeBtn, R.id.backBtn, R.id.npcommon_progress_bar, R.id.webViewContainer, R.id.title);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reloads whichever page was last recorded, either the offerwall URL or the help URL.
		if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
			loadURL(getURL());
		} else if(printedPageInfo == KEY_OFFERWALL_HELP_PAGE){
			loadURL(helpPageUrl);
		}
	}
	
	private void setTitle(String title) {
		if (this.title != null) {
			this.title.setText(title);
		}
	}
	
	private class NXPOfferwallJavaScriptInterface {
		public NXPOfferwallJavaScriptInterface() {}

		@JavascriptInterface
		public void CallOnTargetGame(String gameName, String targetURL) {
			// targetURL is used as a package name: the app is launched if it is installed,
			// otherwise its Play Store details page opens through a market URI.
			Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(targetURL);

			if(intent ==null){
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetURL)));
			}else {
				startActivity(intent);
			}
		}
	}
}
