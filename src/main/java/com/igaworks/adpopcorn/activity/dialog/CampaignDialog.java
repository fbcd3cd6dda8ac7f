/*
 * Builds a campaign detail dialog entirely in code and handles its ranking request. onCreate runs
 * applyTheme (colors, scale factors, drawables, locale), then loadData, then initShareList, then
 * buildContentView, in that order. applyTheme fills the shared fields that every builder reads.
 * loadData copies campaign values from one model (simple mode) or two models (full mode) into
 * fields. buildContentView assembles a header, a scrolling body and a point bar, keeping
 * references to the views that updateTabs later toggles. loadRanking sends a request through
 * NetRequestSender behind a progress dialog, and the reply comes back through
 * onNetResponseListener into handleResponse. A per-campaign agreement flag in SharedPreferences
 * decides whether a notice dialog is posted after layout.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.activity.list.AssetBitmapLoader;
import com.igaworks.adpopcorn.cores.campaign.NetRequestSender;
import com.igaworks.adpopcorn.cores.campaign.NetResponse;
import com.igaworks.adpopcorn.cores.common.ActivityUtil;
import com.igaworks.adpopcorn.cores.common.AdPopcornLog;
import com.igaworks.adpopcorn.cores.common.Campaign;
import com.igaworks.adpopcorn.cores.common.ImageLoader2;
import com.igaworks.adpopcorn.cores.model.CampaignDetail;
import com.igaworks.adpopcorn.cores.model.InviteDetail;
import com.igaworks.adpopcorn.cores.model.SocialCampaign;
import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.interfaces.NetResponseListener;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;
import com.igaworks.util.RecycleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements NetResponseListener so the ranking request can call back into this dialog. The
 * constructor chosen sets isSimpleMode, and that flag decides which model loadData reads and which
 * controls the builders show or hide.
 */
public class CampaignDialog extends Dialog implements NetResponseListener {
	/**
	 * Created in buildDetailBody. It is package-private, so other classes in this package can
	 * reach the field directly.
	 */
	EditText editText;
	Context context;
	/**
	 * Supplies every label, format string and toast text. The layout and response code read its
	 * fields without null checks, so building the dialog needs a non-null value even though
	 * applyTheme guards its load call.
	 */
	Campaign dialogResStrings;
	private CampaignDetail campaign;
	private SocialCampaign socialCampaign;
	private InviteDetail socialCampaignAlt;
	/**
	 * True only from the first constructor. It hides the install button and the point bar, widens
	 * the share button and forces the rank-less row layout.
	 */
	private boolean isSimpleMode;
	/**
	 * Set once in applyTheme. Every size in this dialog is a design value multiplied by one of
	 * these and truncated to int; for example, a margin of 26 with widthScale 1.5 becomes 39
	 * pixels.
	 */
	private double widthScale, heightScale;
	private GradientDrawable bgGreen;
	private GradientDrawable bgGreenDark;
	private GradientDrawable bgGreenNormal;
	private GradientDrawable bgGreenPressed;
	/**
	 * Pressed-state lists built from the plain backgrounds above. They are separate instances, so
	 * each button gets its own drawable state.
	 */
	private StateListDrawable stateButtonGreen;
	private StateListDrawable stateButtonDark;
	private StateListDrawable stateButtonAlt;
	private GradientDrawable tabLeftBg;
	private GradientDrawable tabLeftSelectedBg;
	private GradientDrawable tabRightBg;
	private GradientDrawable tabRightSelectedBg;
	private GradientDrawable bgGray;
	private GradientDrawable bgTextPill;
	private GradientDrawable inputBg;
	private int themeColorInt;
	private String themeColorHex;
	private String textColorHex;
	private String textColorHexAlt;
	private String rewardColorHex;
	/**
	 * These start as empty strings; loadData replaces them with whatever the model getters return,
	 * and barTitle must end up non-null because its length is read.
	 */
	private String productName = "", imageUrl = "", pointLabel = "", subtitle = "", rewardValue = "", authKey = "";
	/**
	 * Raw list of Integer share-app ids, rebuilt by initShareList and walked in order by
	 * buildDetailBody.
	 */
	private List shareAppIds;
	private String title = "", detailText = "";
	/**
	 * When maxCount is below 1, the join text omits the "(join/max)" suffix.
	 */
	private int joinCount, maxCount;

	String barTitle = "", campaignId = "";
	private String inputHint = "";
	private LoadingDialog progressDialog;
	MessageDialog noticeDialog;
	MessageDialog resultDialog;
	/**
	 * Controls whether the tab row, the banner and the action button exist. updateTabs returns at
	 * once when it is false, because those views are only created when it is true.
	 */
	private boolean isPromoting;
	private TextView tabLeft;
	private TextView tabRight;
	/**
	 * Positions passed to updateTabs; onCreate starts on tabIndexFirst.
	 */
	private final int tabIndexFirst = 0;
	private final int tabIndexSecond = 1;
	/**
	 * Kept as fields because updateTabs changes their visibility after buildDetailBody has built
	 * them. bannerLayout stays null unless isPromoting.
	 */
	private TextView actionButton;
	private String bannerUrl = "";
	private LinearLayout bannerLayout;
	private LinearLayout infoLayout;
	private LinearLayout contentLayout;
	private String highlightText = "";
	private String suffixText = "";
	private int promotionType;
	private int pointType;
	/**
	 * Forced to 0 in simple mode. Only full mode with rank of 0 or more gets the separate rank
	 * text beside the join title.
	 */
	private int rank;
	private String installUrl = "";
	private String logTag = "APSocialDetailDialog";
	private String languageCode = "";
	private ScrollView scrollView;
	/**
	 * rankingUrl is reassigned on every loadRanking call, while rankingLoader is created on the
	 * first call and reused after that.
	 */
	private String rankingUrl;
	private NetRequestSender rankingLoader;

	/**
	 * Simple mode: every displayed value comes from the single CampaignDetail, and socialCampaign
	 * and socialCampaignAlt stay null.
	 */
	public CampaignDialog(Context context, int style, CampaignDetail campaignDetail, Campaign strings) {
		super(context, style);
		this.context = context;
		this.campaign = campaignDetail;
		this.dialogResStrings = strings;
		this.isSimpleMode = true;
	}

	/**
	 * Full mode: loadData reads basic product fields from socialCampaign and invite, rank and
	 * banner fields from socialCampaignAlt, so both must be non-null.
	 */
	public CampaignDialog(Context context, int style, SocialCampaign socialCampaign, InviteDetail socialCampaignAlt,
			Campaign strings) {
		super(context, style);
		this.context = context;
		this.socialCampaign = socialCampaign;
		this.socialCampaignAlt = socialCampaignAlt;
		this.dialogResStrings = strings;
		this.isSimpleMode = false;
	}

	/**
	 * These hold the same text as the literals in isAgreed and saveAgreement. All four must agree,
	 * or a saved agreement will not be found.
	 */
	private final String agreementKeyPrefix = "agreement_key_";
	private final String prefsName = "ap_promoting";

	/**
	 * Must run first in onCreate. It sets the scale factors, colors, drawables, languageCode and
	 * loaded strings that loadData's callers and every builder depend on.
	 */
	private void applyTheme() {
		// A theme color other than DEFAULT_THEME is written as "#" plus Integer.toHexString. For
		// example, 0xff3366cc becomes "#ff3366cc", which Color.parseColor accepts as ARGB.
		if (AdPOPcornStyler.themeStyle.themeColor != AdPOPcornStyler.themeStyle.DEFAULT_THEME)
			themeColorHex = "#" + java.lang.Integer.toHexString(AdPOPcornStyler.themeStyle.themeColor);
		else
			themeColorHex = "#ff59c079";

		// Same test as above, kept as an int for the selected-tab gradients, which take int colors
		// rather than strings.
		if (AdPOPcornStyler.themeStyle.themeColor != AdPOPcornStyler.themeStyle.DEFAULT_THEME)
			themeColorInt = AdPOPcornStyler.themeStyle.themeColor;
		else
			themeColorInt = 0xff59c079;

		// Reward color, used for point text and for the stroke of bgTextPill. The fallback applies
		// only when rewardThemeColor equals DEFAULT_REWARD_THEME.
		rewardColorHex = AdPOPcornStyler.themeStyle.rewardThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_REWARD_THEME
				? "#" + java.lang.Integer.toHexString(AdPOPcornStyler.themeStyle.rewardThemeColor) : "#ff6766";

		// Both text colors derive from the same custom value. Only the defaults differ between the
		// two.
		if (AdPOPcornStyler.themeStyle.textThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_TEXT_THEME) {
			textColorHex = "#" + java.lang.Integer.toHexString(AdPOPcornStyler.themeStyle.textThemeColor);
			textColorHexAlt = "#" + java.lang.Integer.toHexString(AdPOPcornStyler.themeStyle.textThemeColor);
			// A "#ff" prefix is replaced by "#00"; for example, "#ff112233" becomes "#00112233".
			// This string is then inserted into HTML font tags in buildDetailBody.
			if (textColorHex.contains("#ff"))
				textColorHex = textColorHex.replace("#ff", "#00");
			if (textColorHexAlt.contains("#ff"))
				textColorHexAlt = textColorHexAlt.replace("#ff", "#00");

		} else {
			textColorHex = "#262626";
			textColorHexAlt = "#7bb833";
		}

		widthScale = ActivityUtil.getWidthScale();
		heightScale = ActivityUtil.getHeightScale();
		// Corner radius in pixels, truncated; for example, widthScale 1.5 gives 12.
		int corner = (int) (widthScale * 8);

		// Each gradient uses the same color at both ends, so it paints a flat fill with rounded
		// corners.
		bgGreen = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff00a681, 0xff00a681 });
		bgGreen.setShape(GradientDrawable.RECTANGLE);
		// setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
		// bottom-left, so eight equal values round every corner.
		bgGreen.setCornerRadii(new float[] { corner, corner, corner, corner, corner, corner, corner, corner });
		bgGreen.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bgGreen.setStroke(1, Color.parseColor("#00a681"));
		bgGreenDark = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff008d6e, 0xff008d6e });
		bgGreenDark.setShape(GradientDrawable.RECTANGLE);
		bgGreenDark.setCornerRadii(new float[] { corner, corner, corner, corner, corner, corner, corner, corner });
		bgGreenDark.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bgGreenDark.setStroke(1, Color.parseColor("#008d6e"));

		bgGreenNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff00a681, 0xff00a681 });
		bgGreenNormal.setShape(GradientDrawable.RECTANGLE);
		bgGreenNormal.setCornerRadii(new float[] { corner, corner, corner, corner, corner, corner, corner, corner });
		bgGreenNormal.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bgGreenNormal.setStroke(1, Color.parseColor("#00a681"));

		bgGreenPressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff008d6e, 0xff008d6e });
		bgGreenPressed.setShape(GradientDrawable.RECTANGLE);
		bgGreenPressed.setCornerRadii(new float[] { corner, corner, corner, corner, corner, corner, corner, corner });
		bgGreenPressed.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bgGreenPressed.setStroke(1, Color.parseColor("#008d6e"));

		stateButtonGreen = new StateListDrawable();
		// The pressed entry is added before the wildcard because StateListDrawable uses the first
		// matching entry. With the wildcard first, the pressed look would never appear.
		stateButtonGreen.addState(new int[] { android.R.attr.state_pressed }, bgGreenPressed);
		stateButtonGreen.addState(StateSet.WILD_CARD, bgGreenNormal);

		stateButtonDark = new StateListDrawable();
		stateButtonDark.addState(new int[] { android.R.attr.state_pressed }, bgGreenDark);
		stateButtonDark.addState(StateSet.WILD_CARD, bgGreen);

		stateButtonAlt = new StateListDrawable();
		stateButtonAlt.addState(new int[] { android.R.attr.state_pressed }, bgGreenDark);
		stateButtonAlt.addState(StateSet.WILD_CARD, bgGreen);

		bgGray = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff4b4d52, 0xff4b4d52 });
		bgGray.setShape(GradientDrawable.RECTANGLE);
		bgGray.setCornerRadii(new float[] { corner, corner, corner, corner, corner, corner, corner, corner });
		bgGray.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		tabLeftBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffffffff, 0xffffffff });
		tabLeftBg.setShape(GradientDrawable.RECTANGLE);
		// Only the top-left and bottom-left pairs are rounded, so the left tab's outer edge is
		// curved where it meets the right tab's square edge. tabRightBg mirrors this.
		tabLeftBg.setCornerRadii(new float[] { corner, corner, 0, 0, 0, 0, corner, corner });
		tabLeftBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		tabLeftBg.setStroke(2, Color.parseColor("#ffffff"));

		tabRightBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffffffff, 0xffffffff });
		tabRightBg.setShape(GradientDrawable.RECTANGLE);
		tabRightBg.setCornerRadii(new float[] { 0, 0, corner, corner, corner, corner, 0, 0 });
		tabRightBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		tabRightBg.setStroke(2, Color.parseColor("#ffffff"));

		// Both "selected" tab backgrounds fill with themeColorInt and a white stroke. updateTabs
		// assigns them to whichever tab is not the current position.
		tabLeftSelectedBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { themeColorInt, themeColorInt });
		tabLeftSelectedBg.setShape(GradientDrawable.RECTANGLE);
		tabLeftSelectedBg.setCornerRadii(new float[] { corner, corner, 0, 0, 0, 0, corner, corner });
		tabLeftSelectedBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		tabLeftSelectedBg.setStroke(2, Color.parseColor("#ffffff"));

		tabRightSelectedBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { themeColorInt, themeColorInt });
		tabRightSelectedBg.setShape(GradientDrawable.RECTANGLE);
		tabRightSelectedBg.setCornerRadii(new float[] { 0, 0, corner, corner, corner, corner, 0, 0 });
		tabRightSelectedBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		tabRightSelectedBg.setStroke(2, Color.parseColor("#ffffff"));

		// Larger radius used by the reward pill and the input field; with widthScale 1.5 it is 15
		// pixels.
		int pill = (int) (widthScale * 10);
		bgTextPill = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffffffff, 0xffffffff });
		bgTextPill.setShape(GradientDrawable.RECTANGLE);
		bgTextPill.setCornerRadii(new float[] { pill, pill, pill, pill, pill, pill, pill, pill });
		bgTextPill.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bgTextPill.setStroke(2, Color.parseColor(rewardColorHex));

		inputBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffffffff, 0xffffffff });
		inputBg.setShape(GradientDrawable.RECTANGLE);
		inputBg.setCornerRadii(new float[] { pill, pill, pill, pill, pill, pill, pill, pill });
		inputBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		inputBg.setStroke(2, Color.parseColor("#4b79cd"));

		// languageCode is matched with contains() in the builders to pick text sizes and the
		// argument order of the message format.
		locale = Locale.getDefault();
		languageCode = locale.getLanguage();

		// The strings must be loaded before any builder reads their fields.
		if (dialogResStrings != null) {

			dialogResStrings.load();

		}

	}

	/**
	 * Set in applyTheme; only its language code is used afterwards.
	 */
	Locale locale;

	/**
	 * Copies model values into fields so the builders read one set of names regardless of mode. It
	 * must run before buildContentView.
	 */
	private void loadData() {
		if (isSimpleMode) {
			productName = campaign.getProductName();
			imageUrl = campaign.getImageUrl();
			// The point amount and its unit are joined as text; for example, amount 100 and unit
			// "P" give "100P", shown under the point-type label.
			pointLabel = campaign.getPointAmount() + campaign.getPointUnit();
			subtitle = campaign.getSubtitle();
			authKey = campaign.getAuthKey();
			rewardValue = campaign.getRewardValue();
			campaignId = campaign.getCampaignId();
			title = campaign.getTitle();
			detailText = campaign.getDetailText();
			joinCount = campaign.getJoinCount();
			maxCount = campaign.getMaxCount();
			highlightText = campaign.getHighlightText();
			suffixText = campaign.getPointUnit();
			barTitle = campaign.getBarTitle();
			inputHint = campaign.getInputHint();
			promotionType = campaign.getPromotionType();
			isPromoting = campaign.isPromoting();
			bannerUrl = campaign.getBannerUrl();
			installUrl = campaign.getInstallUrl();
			// Simple mode never shows a rank, because the rank branch in buildDetailBody also
			// requires !isSimpleMode.
			rank = 0;
			pointType = campaign.getPointType();
		} else {
			// Product, point and auth data come from socialCampaign, while invite text, counts,
			// banner and rank come from socialCampaignAlt.
			productName = socialCampaign.getProductName();
			imageUrl = socialCampaign.getImageUrl();
			pointLabel = socialCampaign.getPointLabel();
			subtitle = socialCampaign.getSubtitle();
			authKey = socialCampaign.getAuthKey();
			rewardValue = socialCampaign.getRewardValue();
			campaignId = socialCampaign.getCampaignId();
			pointType = socialCampaign.getPointType();

			title = socialCampaignAlt.getTitle();
			detailText = socialCampaignAlt.getDetailText();
			joinCount = socialCampaignAlt.getJoinCount();
			maxCount = socialCampaignAlt.getMaxCount();
			highlightText = socialCampaignAlt.getHighlightText();
			suffixText = socialCampaignAlt.getSuffixText();
			barTitle = socialCampaignAlt.getBarTitle();
			inputHint = socialCampaignAlt.getInputHint();
			promotionType = socialCampaignAlt.getPromotionType();
			isPromoting = socialCampaignAlt.isPromoting();
			bannerUrl = socialCampaignAlt.getBannerUrl();
			installUrl = socialCampaignAlt.getInstallUrl();

			rank = socialCampaignAlt.getRank();
		}
	}

	// Share app ids in display order; see addShareButton for the id meanings
	private void initShareList() {

		// The list is reused and cleared on a repeated onCreate, so the ids are never duplicated.
		if (shareAppIds == null)
			shareAppIds = new ArrayList();
		else
			shareAppIds.clear();

		shareAppIds.add(Integer.valueOf(1));
		shareAppIds.add(Integer.valueOf(2));
		shareAppIds.add(Integer.valueOf(3));
		shareAppIds.add(Integer.valueOf(4));
		shareAppIds.add(Integer.valueOf(6));
		shareAppIds.add(Integer.valueOf(5));
		shareAppIds.add(Integer.valueOf(7));
		shareAppIds.add(Integer.valueOf(8));

	}

	/**
	 * Puts text on the clipboard, shows copiedMessage and tracks "click_copy_btn" for this
	 * campaign. Any exception is swallowed, which also skips the toast and the tracking.
	 */
	final void copyToClipboard(String text) {
		try {
			String text2 = text;
			// Below API 11, only the older android.text.ClipboardManager exists. From API 11 on,
			// the content version is used. Both expose setText(CharSequence).
			if (Build.VERSION.SDK_INT < 11) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					clipboard.setText(text2);
				}
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					clipboard.setText(text2);
				}
			}
			Toast.makeText(context, dialogResStrings.copiedMessage, Toast.LENGTH_LONG).show();
			AdPopcornCore.getInstance(context).trackEvent("click_copy_btn", campaignId);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns a vertical root: header, then a weighted ScrollView, then the point bar.
	 */
	private View buildContentView() {

		LinearLayout root = new LinearLayout(context);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		scrollView = new ScrollView(context);
		// Height 0 with weight 1 makes the ScrollView take all height left between the header and
		// the point bar. fillViewport stretches short content to that height.
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		scrollView.setFillViewport(true);

		// contentLayout must exist before buildDetailBody runs, because that method adds every
		// body row to it.
		contentLayout = new LinearLayout(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		contentLayout.setLayoutParams(lp);

		scrollView.addView(contentLayout);
		root.addView(buildHeader());
		root.addView(scrollView);
		// Fills contentLayout in place rather than returning a view. It also creates actionButton,
		// infoLayout, bannerLayout and editText, which later code uses.
		buildDetailBody();
		root.addView(buildPointBar());

		return root;
	}

	/**
	 * Returns either the plain header bar or, when promoting, a vertical block with the header on
	 * top of a two-tab row.
	 */
	private View buildHeader() {

		RelativeLayout header = new RelativeLayout(context);
		// These RelativeLayout params are used while the header sits in a LinearLayout (the root
		// or tabArea), so only their width and height take effect there.
		header.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (heightScale * 96)));
		header.setBackgroundColor(Color.parseColor(themeColorHex));

		ImageView backBtn = new ImageView(context);
		Bitmap bBack = AssetBitmapLoader.loadBitmap(context, "igaworks/adpopcorn/res/ic_back.png");
		if (bBack != null)
			backBtn.setImageBitmap(bBack);
		RelativeLayout.LayoutParams pBackBtn = new RelativeLayout.LayoutParams((int) (widthScale * 56), (int) (widthScale * 56));
		pBackBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pBackBtn.addRule(RelativeLayout.CENTER_VERTICAL);
		pBackBtn.leftMargin = (int) (widthScale * 26);
		backBtn.setLayoutParams(pBackBtn);
		backBtn.setScaleType(ScaleType.FIT_XY);
		backBtn.setOnClickListener(new BackClickListener(this));

		TextView titleText = new TextView(context);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p2.addRule(RelativeLayout.CENTER_VERTICAL);
		titleText.setLayoutParams(p2);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (heightScale * 44));
		titleText.setPaintFlags(titleText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		titleText.setTextColor(Color.WHITE);
		titleText.setText(dialogResStrings.headerTitle);

		// The back button is added after the title. A RelativeLayout draws later children on top,
		// so the button stays above a wide centered title.
		header.addView(titleText);
		header.addView(backBtn);

		if (isPromoting) {

			LinearLayout tabArea = new LinearLayout(context);
			tabArea.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			tabArea.setOrientation(LinearLayout.VERTICAL);
			tabArea.setBackgroundColor(Color.parseColor(themeColorHex));

			LinearLayout tabRow = new LinearLayout(context);
			LinearLayout.LayoutParams pTabRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (heightScale * 96));
			pTabRow.leftMargin = (int) (widthScale * 26);
			pTabRow.rightMargin = (int) (widthScale * 26);
			tabRow.setLayoutParams(pTabRow);
			tabRow.setOrientation(LinearLayout.HORIZONTAL);
			tabRow.setGravity(Gravity.CENTER);

			tabLeft = new TextView(context);
			// Both tabs have width 0 and weight 1, so they split the row equally inside the
			// 26-unit side margins.
			LinearLayout.LayoutParams pTabLeft = new LinearLayout.LayoutParams(0, (int) (heightScale * 58), 1.0f);
			tabLeft.setLayoutParams(pTabLeft);
			tabLeft.setText(dialogResStrings.firstTabText);
			tabLeft.setGravity(Gravity.CENTER);
			tabLeft.setOnClickListener(new TabLeftClickListener(this));

			tabRight = new TextView(context);
			LinearLayout.LayoutParams pTabRight = new LinearLayout.LayoutParams(0, (int) (heightScale * 58), 1.0f);
			tabRight.setLayoutParams(pTabRight);
			tabRight.setText(dialogResStrings.secondTabText);
			tabRight.setGravity(Gravity.CENTER);
			tabRight.setOnClickListener(new TabRightClickListener(this));

			tabRow.addView(tabLeft);
			tabRow.addView(tabRight);
			tabArea.addView(header);
			tabArea.addView(tabRow);

			return tabArea;

		} else {
			return header;
		}
	}

	/**
	 * Builds all scrolling content in vertical order: product row, detail row with action button,
	 * divider, rank/reward block (with banner when promoting), action bar, invite guide with input
	 * field, share icons, and the reward description.
	 */
	private void buildDetailBody() {

		View productRow = buildProductRow();
		// findViewById searches only within productRow, so these ids from buildProductRow cannot
		// collide with the share buttons, which reuse ids 1 to 8 elsewhere in the tree.
		LinearLayout rowLayout = (LinearLayout) productRow.findViewById(0);
		ImageView productImage = (ImageView) productRow.findViewById(1);
		TextView name = (TextView) productRow.findViewById(4);
		TextView sub = (TextView) productRow.findViewById(5);
		TextView point = (TextView) productRow.findViewById(6);
		TextView badge = (TextView) productRow.findViewById(8);
		TextView pointInfo = (TextView) productRow.findViewById(9);

		rowLayout.setBackgroundColor(Color.WHITE);
		rowLayout.setFocusable(true);
		rowLayout.setFocusableInTouchMode(true);

		/* BADGE: hidden */
		badge.setVisibility(View.GONE);
		// The badge is styled even though it is gone, so showing it would need only a visibility
		// change.
		styleText(badge, dialogResStrings.badgeText, 18, 0, Color.parseColor("#444848"), null, 0, false, TruncateAt.END, true);
		badge.setTextColor(Color.WHITE);

		styleText(name, productName, 32, 0, Color.parseColor("#262626"), null, 0, true, TruncateAt.END, true);
		styleText(sub, subtitle, 24, 0, Color.parseColor("#5e656f"), null, 0, true, TruncateAt.END, false);

		// Type 1 uses pointPrefix and type 2 uses pointPrefixAlt. For example, prefix "Reward",
		// color "#262626" and value "500" render as "Reward" followed by 500 in that color. Any
		// other type leaves this line blank.
		if (promotionType == 1) {
			styleText(point, "", 24, 0, Color.parseColor(rewardColorHex), null, 0, true, TruncateAt.END, false);
			point.setText(Html.fromHtml(new StringBuilder().append(dialogResStrings.pointPrefix).append(" ").append("<font color=")
					.append(textColorHex).append(">").append(rewardValue).append("</font>").toString()));
		} else if (promotionType == 2) {
			styleText(point, "", 24, 0, Color.parseColor(rewardColorHex), null, 0, true, TruncateAt.END, false);
			point.setText(Html.fromHtml(new StringBuilder().append(dialogResStrings.pointPrefixAlt).append(" ").append("<font color=")
					.append(textColorHex).append(">").append(rewardValue).append("</font>").toString()));
		}

		styleText(pointInfo, "", 24, 0, Color.parseColor(rewardColorHex), null, 0, false, TruncateAt.END, true);
		String piText = "";
		// pointType 1, 2 and 3 pick their own label, and 0 or any other value uses the default.
		// For example, type 2 with pointLabel "100P" shows pointLabelType2 on one line and "100P"
		// on the next.
		if (pointType == 0) {
			piText = new StringBuilder().append(dialogResStrings.pointLabelDefault).append("\n").append(pointLabel).toString();
		} else if (pointType == 1) {
			piText = new StringBuilder().append(dialogResStrings.pointLabelType1).append("\n").append(pointLabel).toString();
		} else if (pointType == 2) {
			piText = new StringBuilder().append(dialogResStrings.pointLabelType2).append("\n").append(pointLabel).toString();
		} else if (pointType == 3) {
			piText = new StringBuilder().append(dialogResStrings.pointLabelType3).append("\n").append(pointLabel).toString();
		} else {
			piText = new StringBuilder().append(dialogResStrings.pointLabelDefault).append("\n").append(pointLabel).toString();
		}
		pointInfo.setText(piText);

		// The requested size matches the 128-unit square layout params given to the image in
		// buildProductRow.
		ImageLoader2.loadImage(imageUrl, productImage, (int) (128 * widthScale), (int) (128 * widthScale), false);
		contentLayout.addView(productRow);

		/* Campaign detail row */
		LinearLayout detailRow = new LinearLayout(context);
		LinearLayout.LayoutParams pDetailRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		detailRow.setMinimumHeight((int) (heightScale * 130));
		pDetailRow.leftMargin = (int) (widthScale * 26);
		pDetailRow.rightMargin = (int) (widthScale * 26);
		detailRow.setLayoutParams(pDetailRow);
		detailRow.setGravity(Gravity.CENTER_VERTICAL);

		TextView titleText = new TextView(context);
		LinearLayout.LayoutParams pTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pTitle.topMargin = (int) (heightScale * 10);
		pTitle.bottomMargin = (int) (heightScale * 10);
		titleText.setLayoutParams(pTitle);
		styleText(titleText, title, 28, 0, Color.parseColor("#262626"), null, 0, true, TruncateAt.END, true);

		TextView subText = new TextView(context);
		LinearLayout.LayoutParams pSub = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pSub.bottomMargin = (int) (heightScale * 10);
		subText.setLayoutParams(pSub);
		styleText(subText, detailText, 24, 0, Color.parseColor(rewardColorHex), null, 0, false, TruncateAt.END, false);
		subText.setBackgroundDrawable(bgTextPill);
		subText.setPadding((int) (widthScale * 22), (int) (heightScale * 5), (int) (widthScale * 22), (int) (heightScale * 5));

		detailRow.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout textArea = new LinearLayout(context);
		// The text column takes the width left over beside the fixed 142-unit action button.
		textArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		textArea.setOrientation(LinearLayout.VERTICAL);
		textArea.addView(titleText);
		textArea.addView(subText);

		actionButton = new TextView(context);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams((int) (widthScale * 142), (int) (heightScale * 54));
		btnParams.leftMargin = (int) (widthScale * 10);
		actionButton.setLayoutParams(btnParams);
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setBackgroundDrawable(stateButtonGreen);
		actionButton.setOnClickListener(new ActionClickListener(this));
		styleText(actionButton, dialogResStrings.actionText, 26, 0, Color.parseColor("#ffffff"), null, 0, false, TruncateAt.END, false);

		detailRow.addView(textArea);
		detailRow.addView(actionButton);

		// Sets the starting visibility only. When promoting, updateTabs(0) in onCreate then
		// switches it to INVISIBLE, which keeps its space, unlike GONE here.
		if (isPromoting)
			actionButton.setVisibility(View.VISIBLE);
		else
			actionButton.setVisibility(View.GONE);

		contentLayout.addView(detailRow);

		ImageView divider = new ImageView(context);
		divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
		divider.setBackgroundColor(Color.parseColor(themeColorHex));
		contentLayout.addView(divider);

		/* ---- Ranking area ---- */
		infoLayout = new LinearLayout(context);
		infoLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));
		infoLayout.setGravity(Gravity.CENTER_VERTICAL);
		infoLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout rankRow = new LinearLayout(context);
		rankRow.setBackgroundColor(Color.parseColor("#e5e5e5"));
		rankRow.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams pRankRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pRankRow.bottomMargin = (int) (heightScale * 10);
		rankRow.setLayoutParams(pRankRow);
		rankRow.setOrientation(LinearLayout.HORIZONTAL);

		// The split row, with the join text on the left and the rank on the right, appears only in
		// full mode with rank of 0 or more. Otherwise the join text spans the row.
		if (!isSimpleMode && rank >= 0) {

			TextView rankTitle = new TextView(context);
			rankTitle.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

			// Korean, Japanese and Chinese locales get text sizes four units larger in both rank
			// texts; the strings themselves are identical for both groups.
			boolean isEastAsian = languageCode.contains("ko") || languageCode.contains("ja") || languageCode.contains("zh");
			String rankTitleText;
			final String rankSepColor = "#4b79cd";
			int rankSize;

			// For example, joinCount 12 and maxCount 50 give joinPrefix + "12 " + joinSuffix +
			// "(12/50)" at size 24 (or 28 for East Asian languages). maxCount 0 drops the suffix
			// and uses 28 (or 32).
			if (maxCount < 1) {
				if (!isEastAsian) {
					rankTitleText = new StringBuilder().append(dialogResStrings.joinPrefix).append(joinCount).append(" ")
							.append(dialogResStrings.joinSuffix).toString();
					rankSize = 28;
				} else {
					rankTitleText = new StringBuilder().append(dialogResStrings.joinPrefix).append(joinCount).append(" ")
							.append(dialogResStrings.joinSuffix).toString();
					rankSize = 32;
				}
			} else {
				if (!isEastAsian) {
					rankTitleText = new StringBuilder().append(dialogResStrings.joinPrefix).append(joinCount).append(" ")
							.append(dialogResStrings.joinSuffix).append("(").append(joinCount).append("/").append(maxCount)
							.append(")").toString();
					rankSize = 24;
				} else {
					rankTitleText = new StringBuilder().append(dialogResStrings.joinPrefix).append(joinCount).append(" ")
							.append(dialogResStrings.joinSuffix).append("(").append(joinCount).append("/").append(maxCount)
							.append(")").toString();
					rankSize = 28;
				}
			}

			styleText(rankTitle, rankTitleText, rankSize, 0, Color.parseColor("#444848"), null, 0, true, TruncateAt.END, true);

			TextView rankText = new TextView(context);
			LinearLayout.LayoutParams pRankText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pRankText.leftMargin = (int) (widthScale * 5);
			rankText.setLayoutParams(pRankText);

			// rank is passed as an int, so rankFormat must hold an integer conversion such as %d;
			// otherwise String.format throws.
			String rankDisplayText = String.format(dialogResStrings.rankFormat, rank);
			// The rank text repeats the join text's size table so both halves of the row match.
			if (maxCount < 1) {
				if (!isEastAsian) {
					rankSize = 28;
				} else {
					rankSize = 32;
				}
			} else {
				if (!isEastAsian) {
					rankSize = 24;
				} else {
					rankSize = 28;
				}
			}
			styleText(rankText, rankDisplayText, rankSize, 0, Color.parseColor(rankSepColor), null, 0, true, TruncateAt.END, true);

			rankRow.addView(rankTitle);
			rankRow.addView(rankText);

		} else {

			// Simple mode, or a negative rank, always uses size 32 whether or not maxCount adds
			// the "(join/max)" suffix.
			TextView rankTitle = new TextView(context);
			rankTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			String rankTitleText;
			int rankTitleSize;
			if (maxCount < 1) {
				rankTitleText = new StringBuilder().append(dialogResStrings.joinPrefix).append(joinCount).append(" ")
						.append(dialogResStrings.joinSuffix).toString();
				rankTitleSize = 32;
			} else {
				rankTitleText = new StringBuilder().append(dialogResStrings.joinPrefix).append(joinCount).append(" ")
						.append(dialogResStrings.joinSuffix).append("(").append(joinCount).append("/").append(maxCount)
						.append(")").toString();
				rankTitleSize = 32;
			}
			styleText(rankTitle, rankTitleText, rankTitleSize, 0, Color.parseColor("#444848"), null, 0, true, TruncateAt.END, true);
			rankRow.addView(rankTitle);
		}

		// The reward line is right-aligned HTML, with highlightText in a fixed highlight color
		// between rewardPrefix and the suffix texts.
		TextView rewardTitle = new TextView(context);
		rewardTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (heightScale * 90)));
		rewardTitle.setBackgroundDrawable(bgGray);
		rewardTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		styleText(rewardTitle, "", 32, 0, Color.parseColor("#ffffff"), null, 0, false, TruncateAt.END, true);
		rewardTitle.setText(Html.fromHtml(new StringBuilder().append(dialogResStrings.rewardPrefix).append(" ")
				.append("<font color=#8cd0f5>").append(highlightText).append("</font>").append(" ").append(suffixText).append(" ")
				.append(dialogResStrings.rewardSuffix).toString()));
		rewardTitle.setPadding(0, 0, (int) (widthScale * 16), 0);

		// When promoting, a FrameLayout stacks the black banner and the info block in the same
		// 176-unit slot. updateTabs shows one and hides the other.
		if (isPromoting) {

			FrameLayout bannerWrapper = new FrameLayout(context);
			bannerWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (heightScale * 176)));
			bannerWrapper.setBackgroundColor(Color.parseColor("#e5e5e5"));

			FrameLayout.LayoutParams pInfo = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (heightScale * 176));
			infoLayout.setPadding((int) (widthScale * 26), 0, (int) (widthScale * 26), 0);
			infoLayout.setLayoutParams(pInfo);

			infoLayout.addView(rankRow);
			infoLayout.addView(rewardTitle);

			bannerLayout = new LinearLayout(context);
			bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			bannerLayout.setBackgroundColor(Color.BLACK);

			ImageView bannerImage = new ImageView(context);
			bannerImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			bannerImage.setScaleType(ScaleType.FIT_XY);
			ImageLoader2.loadImage(bannerUrl, bannerImage, 0, 0, false);

			bannerLayout.addView(bannerImage);
			bannerWrapper.addView(bannerLayout);
			// infoLayout is added last, so it is drawn over bannerLayout whenever both are
			// visible.
			bannerWrapper.addView(infoLayout);
			contentLayout.addView(bannerWrapper);

		} else {
			// Without promotion there is no banner, so infoLayout goes straight into the content
			// column at the same height and padding.
			LinearLayout.LayoutParams pInfo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (heightScale * 176));
			infoLayout.setLayoutParams(pInfo);
			infoLayout.setPadding((int) (widthScale * 26), 0, (int) (widthScale * 26), 0);
			infoLayout.addView(rankRow);
			infoLayout.addView(rewardTitle);
			contentLayout.addView(infoLayout);
		}

		/* ---- Action buttons ---- */
		LinearLayout actionRow = new LinearLayout(context);
		actionRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (heightScale * 80)));
		actionRow.setOrientation(LinearLayout.HORIZONTAL);
		actionRow.setGravity(Gravity.CENTER_VERTICAL);
		actionRow.setPadding((int) (widthScale * 26), 0, (int) (widthScale * 26), 0);
		actionRow.setBackgroundColor(Color.parseColor("#444848"));

		TextView installArea = new TextView(context);
		installArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		// Longer bar titles get a smaller text size
		int installSize = 32;
		// Longer bar titles get smaller text: 28 characters give size 28, 32 give 24, and 40 give
		// 22. Size 32 applies up to 24 characters.
		if (barTitle.length() <= 24)
			installSize = 32;
		else if (barTitle.length() <= 30)
			installSize = 28;
		else if (barTitle.length() <= 34)
			installSize = 24;
		else
			installSize = 22;
		styleText(installArea, barTitle, installSize, 0, Color.parseColor("#ffffff"), null, 0, true, TruncateAt.END, true);
		actionRow.addView(installArea);

		TextView installBtn = new TextView(context);
		installBtn.setLayoutParams(new LinearLayout.LayoutParams((int) (widthScale * 104), (int) (heightScale * 54)));
		installBtn.setGravity(Gravity.CENTER);
		installBtn.setBackgroundDrawable(stateButtonDark);

		// Japanese gets a much smaller install label (16 instead of 26) to fit the fixed 104-unit
		// button.
		if (languageCode.contains("ja")) {
			styleText(installBtn, dialogResStrings.installButtonText, 16, 0, Color.parseColor("#ffffff"), null, 0, true, TruncateAt.END, true);
		} else {
			styleText(installBtn, dialogResStrings.installButtonText, 26, 0, Color.parseColor("#ffffff"), null, 0, true, TruncateAt.END, true);
		}
		actionRow.addView(installBtn);

		installBtn.setOnClickListener(new InstallClickListener(this));

		// Simple mode has no install link button, so the share button takes the wider 142-unit
		// width below.
		if (isSimpleMode)
			installBtn.setVisibility(View.GONE);

		TextView shareBtn = new TextView(context);
		LinearLayout.LayoutParams pShareBtn = null;
		if (isSimpleMode)
			pShareBtn = new LinearLayout.LayoutParams((int) (widthScale * 142), (int) (heightScale * 54));
		else
			pShareBtn = new LinearLayout.LayoutParams((int) (widthScale * 104), (int) (heightScale * 54));
		pShareBtn.leftMargin = (int) (widthScale * 10);
		shareBtn.setLayoutParams(pShareBtn);
		shareBtn.setGravity(Gravity.CENTER);
		shareBtn.setBackgroundDrawable(stateButtonAlt);

		// Only simple mode with promotionType 1 shows shareActionText. Every other case shows
		// participateText. Both use the same ConfirmClickListener.
		if (isSimpleMode && promotionType == 1)
			styleText(shareBtn, dialogResStrings.shareActionText, 26, 0, Color.parseColor("#ffffff"), null, 0, true, TruncateAt.END, true);
		else
			styleText(shareBtn, dialogResStrings.participateText, 26, 0, Color.parseColor("#ffffff"), null, 0, true, TruncateAt.END, true);

		actionRow.addView(shareBtn);

		shareBtn.setOnClickListener(new ConfirmClickListener(this));

		contentLayout.addView(actionRow);

		LinearLayout detailFullRow = new LinearLayout(context);
		LinearLayout.LayoutParams pDetailFullRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pDetailFullRow.topMargin = (int) (heightScale * 20);
		pDetailFullRow.leftMargin = (int) (widthScale * 26);
		pDetailFullRow.rightMargin = (int) (widthScale * 26);
		detailFullRow.setLayoutParams(pDetailFullRow);
		detailFullRow.setOrientation(LinearLayout.VERTICAL);

		TextView compTitle = new TextView(context);
		styleText(compTitle, dialogResStrings.guideTitle, 24, 0, Color.parseColor("#4b79cd"), null, 0, true, null, true);

		TextView compDesc = new TextView(context);
		// inviteFormat receives the product name as its single argument.
		styleText(compDesc, String.format(dialogResStrings.inviteFormat, productName), 24, 0, Color.parseColor("#444848"), null, 0, false, null,
				false);

		editText = new EditText(context);
		LinearLayout.LayoutParams pEdit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pEdit.topMargin = (int) (heightScale * 20);
		editText.setLayoutParams(pEdit);
		editText.setMinimumHeight((int) (heightScale * 154));
		editText.setPadding((int) (widthScale * 22), (int) (heightScale * 10), (int) (widthScale * 22), (int) (heightScale * 10));
		// styleText calls setText, so inputHint becomes the field's initial editable text rather
		// than a hint.
		styleText(editText, inputHint, 24, 0, Color.parseColor("#4b79cd"), null, 0, false, TruncateAt.END, false);
		editText.setGravity(Gravity.CENTER_VERTICAL);
		editText.setBackgroundDrawable(inputBg);

		detailFullRow.addView(compTitle);
		detailFullRow.addView(compDesc);
		detailFullRow.addView(editText);

		/* Share icon row */
		LinearLayout actionBtnRow = new LinearLayout(context);
		LinearLayout.LayoutParams pShareIconRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (heightScale * 80));
		pShareIconRow.topMargin = (int) (heightScale * 12);
		actionBtnRow.setLayoutParams(pShareIconRow);
		actionBtnRow.setOrientation(LinearLayout.HORIZONTAL);
		actionBtnRow.setGravity(Gravity.CENTER);
		actionBtnRow.setBackgroundColor(Color.parseColor("#ffffff"));

		// At most four installed share apps, then the message and share icons
		int addedShareCount = 0;
		// Walks shareAppIds in list order and stops after four app buttons were actually added.
		// For example, if only ids 1, 3 and 6 are installed, three app icons appear, followed by
		// the two fixed icons.
		for (int i = 0; i < shareAppIds.size() && addedShareCount < 4; i++) {
			if (addShareButton(actionBtnRow, ((Integer) shareAppIds.get(i)).intValue()))
				addedShareCount++;
		}

		// Ids 9 and 10 are always added after the app icons, so the row holds at most six icons.
		addShareButton(actionBtnRow, 9);
		addShareButton(actionBtnRow, 10);

		detailFullRow.addView(actionBtnRow);

		LinearLayout descRow = new LinearLayout(context);
		LinearLayout.LayoutParams pDescRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		descRow.setMinimumHeight((int) (heightScale * 80));
		pDescRow.topMargin = (int) (heightScale * 10);
		pDescRow.bottomMargin = (int) (heightScale * 10);
		descRow.setLayoutParams(pDescRow);
		descRow.setOrientation(LinearLayout.VERTICAL);

		TextView descText = new TextView(context);

		String format = "";
		// Same pointType rule as the product row: 1 to 3 pick their own label, and 0 or anything
		// else uses the default.
		if (pointType == 0) {
			format = dialogResStrings.rewardLabelDefault;
		} else if (pointType == 1) {
			format = dialogResStrings.rewardLabel1;
		} else if (pointType == 2) {
			format = dialogResStrings.rewardLabel2;
		} else if (pointType == 3) {
			format = dialogResStrings.rewardLabel3;
		} else {
			format = dialogResStrings.rewardLabelDefault;
		}

		String descStr = "";
		// English swaps the argument order to (label, product), other languages use (product,
		// label), so each localized format must expect its arguments in that order. promotionType
		// values other than 1 and 2 leave the description empty.
		if (promotionType == 1) {
			if (languageCode.contains("en"))
				descStr = String.format(dialogResStrings.messageFormatA, format, productName);
			else
				descStr = String.format(dialogResStrings.messageFormatA, productName, format);

			styleText(descText, "", 24, 0, Color.parseColor("#444848"), null, 0, false, null, false);
			descText.setText(Html.fromHtml(descStr));
		} else if (promotionType == 2) {
			if (languageCode.contains("en"))
				descStr = String.format(dialogResStrings.messageFormatB, format, productName);
			else
				descStr = String.format(dialogResStrings.messageFormatB, productName, format);

			styleText(descText, "", 24, 0, Color.parseColor("#444848"), null, 0, false, null, false);
			descText.setText(Html.fromHtml(descStr));
		}

		descRow.addView(descText);
		detailFullRow.addView(descRow);

		contentLayout.addView(detailFullRow);
	}

	/**
	 * Bottom bar with the point icon and pointBarText, fixed below the ScrollView. It is hidden in
	 * simple mode.
	 */
	private View buildPointBar() {

		LinearLayout pointRow = new LinearLayout(context);
		LinearLayout.LayoutParams pPointRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (heightScale * 86));
		pointRow.setBackgroundColor(Color.parseColor("#414141"));
		pointRow.setLayoutParams(pPointRow);
		pointRow.setOrientation(LinearLayout.HORIZONTAL);
		pointRow.setGravity(Gravity.CENTER_VERTICAL);
		pointRow.setPadding((int) (widthScale * 26), 0, (int) (widthScale * 26), 0);

		ImageView pointIcon = new ImageView(context);
		// These FrameLayout params sit inside a LinearLayout, so only their width and height
		// apply.
		FrameLayout.LayoutParams pPointIcon = new FrameLayout.LayoutParams((int) (widthScale * 54), (int) (heightScale * 46));
		pointIcon.setLayoutParams(pPointIcon);
		Bitmap bPoint = AssetBitmapLoader.loadBitmap(context, "igaworks/adpopcorn/res/ic_point.png");
		if (bPoint != null)
			pointIcon.setImageBitmap(bPoint);

		TextView pointMsg = new TextView(context);
		LinearLayout.LayoutParams pPointMsg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		pPointMsg.leftMargin = (int) (widthScale * 20);
		pointMsg.setLayoutParams(pPointMsg);

		if (languageCode.contains("ja"))
			styleText(pointMsg, dialogResStrings.pointBarText, 20, 0, Color.parseColor("#ffffff"), null, 0, false, TruncateAt.END, false);
		else
			styleText(pointMsg, dialogResStrings.pointBarText, 24, 0, Color.parseColor("#ffffff"), null, 0, false, TruncateAt.END, false);

		pointMsg.setGravity(Gravity.CENTER_VERTICAL);

		pointRow.addView(pointIcon);
		pointRow.addView(pointMsg);

		if (isSimpleMode)
			pointRow.setVisibility(View.GONE);

		return pointRow;
	}

	/**
	 * Builds the product row, with setId tagging the views that buildDetailBody looks up: 0 top
	 * layer, 1 image, 4 name, 5 subtitle, 6 point line, 8 badge, 9 point-type label. Ids 3 and 7
	 * are set but not looked up.
	 */
	private View buildProductRow() {

		LinearLayout parent = new LinearLayout(context);
		parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (heightScale * 160)));
		parent.setOrientation(LinearLayout.VERTICAL);

		LinearLayout topLayer = new LinearLayout(context);
		topLayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (heightScale * 158)));
		topLayer.setOrientation(LinearLayout.HORIZONTAL);
		topLayer.setGravity(Gravity.CENTER_VERTICAL);
		topLayer.setId(0);
		topLayer.setPadding((int) (widthScale * 26), 0, (int) (widthScale * 26), 0);

		ImageView image = new ImageView(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) (128 * widthScale), (int) (128 * widthScale));
		p.rightMargin = (int) (widthScale * 12);
		image.setLayoutParams(p);
		image.setId(1);
		topLayer.addView(image);

		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setGravity(Gravity.CENTER_VERTICAL);
		infoLayout.setId(3);

		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleRow.setOrientation(LinearLayout.HORIZONTAL);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);

		TextView name = new TextView(context);
		name.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		name.setId(4);
		name.setTextScaleX(0.9f);
		name.setSingleLine();
		titleRow.addView(name);

		TextView badge = new TextView(context);
		badge.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		badge.setId(8);
		badge.setPadding((int) (widthScale * 8), (int) (heightScale * 4), (int) (widthScale * 8), (int) (heightScale * 4));
		badge.setGravity(Gravity.RIGHT);
		titleRow.addView(badge);

		infoLayout.addView(titleRow);

		LinearLayout pointOuter = new LinearLayout(context);
		pointOuter.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		pointOuter.setOrientation(LinearLayout.HORIZONTAL);
		pointOuter.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout pointInner = new LinearLayout(context);
		pointInner.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		pointInner.setOrientation(LinearLayout.VERTICAL);
		pointInner.setGravity(Gravity.CENTER_VERTICAL);

		TextView sub = new TextView(context);
		sub.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		sub.setId(5);
		sub.setSingleLine();
		sub.setTextScaleX(0.9f);
		pointInner.addView(sub);

		TextView pointText = new TextView(context);
		pointText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		pointText.setId(6);
		pointText.setSingleLine();
		pointInner.addView(pointText);

		pointOuter.addView(pointInner);

		LinearLayout pointArea = new LinearLayout(context);
		LinearLayout.LayoutParams pPointArea = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pPointArea.leftMargin = (int) (widthScale * 12);
		pointArea.setLayoutParams(pPointArea);
		pointArea.setOrientation(LinearLayout.VERTICAL);
		pointArea.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		pointArea.setId(7);

		TextView pointTextView = new TextView(context);
		pointTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (heightScale * 64)));
		pointTextView.setId(9);
		pointTextView.setGravity(Gravity.RIGHT);
		pointArea.addView(pointTextView);

		pointOuter.addView(pointArea);
		infoLayout.addView(pointOuter);

		topLayer.addView(infoLayout);

		parent.addView(topLayer);

		// Two 2-pixel rules close the row: one in the theme color, then one in white.
		ImageView topDivider = new ImageView(context);
		topDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
		topDivider.setBackgroundColor(Color.parseColor(themeColorHex));

		ImageView bottomDivider = new ImageView(context);
		bottomDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
		bottomDivider.setBackgroundColor(Color.parseColor("#ffffff"));

		parent.addView(topDivider);
		parent.addView(bottomDivider);

		return parent;
	}

	/**
	 * Call order matters. applyTheme and loadData fill the fields the builders read, and
	 * initShareList must precede buildContentView because buildDetailBody iterates shareAppIds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh LayoutParams replaces the window attributes, dimming what is behind the dialog
		// to half strength.
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		windowParams.dimAmount = 0.5f;
		getWindow().setAttributes(windowParams);

		applyTheme();
		loadData();
		initShareList();

		setContentView(buildContentView());
		// This must follow setContentView, because the tab views, infoLayout and bannerLayout
		// exist only after the builders run.
		updateTabs(0);

		// Posting to the ScrollView delays the notice until the view is attached and the UI thread
		// is free. It is skipped once saveAgreement has stored the flag for this campaignId.
		if (!isAgreed(campaignId))
			scrollView.post(new NoticeRunnable(this));

	}

	/**
	 * Always hides the progress dialog first. A response that did not time out, whose JSON body has
	 * Result true, shows ResultMsg in a single result dialog, dismissing any earlier one. A body that
	 * is empty, is not JSON, or lacks ResultMsg or Result ends in the error toast.
	 */
	private void handleResponse(NetResponse response) {
		hideProgress();
		// A null response also enters this branch and then fails the body check, so both a null
		// and a timed-out response end in the error toast.
		if (response == null || !response.isTimedOut()) {
			if (response != null && response.getBody().length() > 0) {
				try {
					AdPopcornLog.log(context, logTag, "return string = " + response.getBody(), Log.DEBUG);
					JSONObject obj = new JSONObject(response.getBody());
					String msg = obj.getString("ResultMsg");
					if (obj.getBoolean("Result")) {
						if (resultDialog != null) {
							resultDialog.dismiss();
						}
						String btnText = dialogResStrings.actionText;
						String closeBtn = dialogResStrings.confirmText;
						// The result dialog gets actionText, the server's ResultMsg and
						// confirmText, with ResultCloseClickListener bound to this dialog.
						resultDialog = new MessageDialog(context, DialogUtil.resolveThemeId(context), btnText, msg, closeBtn,
								new ResultCloseClickListener(CampaignDialog.this), false, null);
						resultDialog.setCancelable(true);
						resultDialog.setCanceledOnTouchOutside(false);
						resultDialog.show();
					} else {
						Toast.makeText(context, dialogResStrings.errorText, Toast.LENGTH_LONG).show();
					}
				} catch (Exception ex) {
					Toast.makeText(context, dialogResStrings.errorText, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, dialogResStrings.errorText, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, dialogResStrings.errorText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Position 0 gives the left tab a white background with theme-colored text and the right tab
	 * the theme fill, shows infoLayout and hides the action button and banner. Position 1 reverses
	 * all of this. Any other position changes nothing.
	 */
	void updateTabs(int position) {
		final String selColor = themeColorHex;
		// The tab, banner and info views exist only when promoting, so this early return keeps the
		// rest from touching them.
		if (!isPromoting)
			return;

		if (position == tabIndexFirst) {
			tabLeft.setTextColor(Color.parseColor(selColor));
			tabLeft.setBackgroundDrawable(tabLeftBg);
			tabRight.setTextColor(Color.WHITE);
			tabRight.setBackgroundDrawable(tabRightSelectedBg);
			if (isPromoting) {
				infoLayout.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.INVISIBLE);
				bannerLayout.setVisibility(View.INVISIBLE);
			}
		} else if (position == tabIndexSecond) {
			tabLeft.setTextColor(Color.WHITE);
			tabLeft.setBackgroundDrawable(tabLeftSelectedBg);
			tabRight.setTextColor(Color.parseColor(selColor));
			tabRight.setBackgroundDrawable(tabRightBg);
			if (isPromoting) {
				infoLayout.setVisibility(View.INVISIBLE);
				actionButton.setVisibility(View.VISIBLE);
				bannerLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shared text setup. The size is textSize × heightScale in pixels, truncated; maxWidth 0
	 * leaves the width unlimited; a null typeface means Typeface.DEFAULT; a null ellipsize keeps
	 * the current setting; fakeBold only ever adds the flag and never clears it.
	 */
	private void styleText(TextView tv, String text, int textSize, int maxWidth, int textColor, Typeface typeface, int styleFlags,
			boolean singleLine, TruncateAt ellipsize, boolean fakeBold) {
		tv.setText(text);
		// For example, textSize 24 with heightScale 1.5 gives 36 pixels.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * heightScale));
		if (maxWidth != 0) {
			tv.setMaxWidth(maxWidth);
		}
		tv.setTextColor(textColor);
		if (typeface == null) {
			tv.setTypeface(Typeface.DEFAULT, styleFlags);
		} else {
			tv.setTypeface(typeface, styleFlags);
		}
		tv.setSingleLine(singleLine);
		if (ellipsize != null) {
			tv.setEllipsize(ellipsize);
		}
		if (fakeBold) {
			tv.setPaintFlags(tv.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		}
	}

	/**
	 * Reads the per-campaign flag from the private "ap_promoting" file. A missing key, or any
	 * exception, yields false, so the notice is shown again.
	 */
	private boolean isAgreed(String campaignId) {
		boolean result = false;
		try {
			String key = "agreement_key_" + campaignId;
			SharedPreferences prefs = context.getSharedPreferences("ap_promoting", Context.MODE_PRIVATE);
			result = prefs.getBoolean(key, false);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return result;
	}

	/**
	 * Stores true under the same key that isAgreed reads. commit() writes synchronously, so an
	 * immediate isAgreed call already sees it.
	 */
	final void saveAgreement(String campaignId) {
		try {
			String key = "agreement_key_" + campaignId;
			SharedPreferences prefs = context.getSharedPreferences("ap_promoting", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, true);
			editor.commit();
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	/**
	 * Opens installUrl with ACTION_VIEW, then tracks the click and shows pointBarText. If
	 * startActivity throws, for example because no app handles the URL, the exception is swallowed
	 * and tracking and the toast are skipped.
	 */
	final void openInstallLink() {
		String url = this.installUrl;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
			AdPopcornCore.getInstance(context).trackEvent("click_install_btn", campaignId);
			Toast.makeText(context, dialogResStrings.pointBarText, Toast.LENGTH_LONG).show();
		} catch (Exception ignored) {
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
	 * becomes false here.
	 */
	private boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e1) {
			return false;
		}
	}

	// appId 1-8: share apps by package name, 9: message icon, 10: share icon
	private boolean addShareButton(LinearLayout parent, int appId) {
		// Returns true only when a button was added, or when an exception occurs after the install
		// check passed. Uninstalled apps and unknown ids return false without adding a view, which
		// the caller uses to count up to four.
		boolean installed = false;
		String pkg = "";
		try {
			switch (appId) {
			case 1:
				installed = isAppInstalled(context, "com.kakao.talk");
				pkg = "com.kakao.talk";
				break;
			case 2:
				installed = isAppInstalled(context, "com.kakao.story");
				pkg = "com.kakao.story";
				break;
			case 3:
				installed = isAppInstalled(context, "com.facebook.katana");
				pkg = "com.facebook.katana";
				break;
			case 4:
				installed = isAppInstalled(context, "com.twitter.android");
				pkg = "com.twitter.android";
				break;
			case 5:
				installed = isAppInstalled(context, "com.nhn.android.band");
				pkg = "com.nhn.android.band";
				break;
			case 6:
				installed = isAppInstalled(context, "jp.naver.line.android");
				pkg = "jp.naver.line.android";
				break;
			case 7:
				installed = isAppInstalled(context, "net.daum.android.air");
				pkg = "net.daum.android.air";
				break;
			case 8:
				installed = isAppInstalled(context, "com.google.android.apps.plus");
				pkg = "com.google.android.apps.plus";
				break;
			case 9:
				installed = true;
				break;
			case 10:
				installed = true;
				break;
			default:
				installed = false;
			}
			if (!installed)
				return false;

			ImageView btn = new ImageView(context);
			btn.setScaleType(ImageView.ScaleType.FIT_XY);
			// App icons are 82 units square with a 20-unit gap. Ids 9 and 10 shrink to 78 units
			// below.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) (82 * widthScale), (int) (82 * widthScale));
			p.rightMargin = (int) (widthScale * 20);
			btn.setLayoutParams(p);

			if (appId == 9) {
				p.width = (int) (78 * widthScale);
				p.height = (int) (78 * widthScale);
				btn.setLayoutParams(p);
				Bitmap bSms = AssetBitmapLoader.loadBitmap(context, "igaworks/adpopcorn/res/ic_message.png");
				if (bSms != null)
					btn.setImageBitmap(bSms);
				btn.setOnClickListener(new MessageIconClickListener(CampaignDialog.this));
			} else if (appId == 10) {
				p.width = (int) (78 * widthScale);
				p.height = (int) (78 * widthScale);
				// Id 10 is always added last, so it drops the right margin and the row stays
				// centered.
				p.rightMargin = 0;
				btn.setLayoutParams(p);
				Bitmap bOpen = AssetBitmapLoader.loadBitmap(context, "igaworks/adpopcorn/res/ic_share.png");
				if (bOpen != null)
					btn.setImageBitmap(bOpen);
				btn.setOnClickListener(new ShareIconClickListener(CampaignDialog.this));
			} else {
				// Each app button carries its package name as the tag and its appId as the view
				// id, so one listener class can serve every app button.
				btn.setTag(pkg);
				btn.setId(appId);
				try {
					// The icon comes from the installed app itself. If it cannot be found, the
					// button stays blank but is still added and clickable.
					Drawable icon = context.getPackageManager().getApplicationIcon(pkg);
					btn.setImageDrawable(icon);
				} catch (PackageManager.NameNotFoundException exp) {
					exp.printStackTrace();
				}
				btn.setOnClickListener(new ShareClickListener(CampaignDialog.this));
			}
			parent.addView(btn);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return installed;
		}
	}

	/**
	 * Shows a non-cancelable loading dialog only while the host Activity is not finishing. If
	 * context is not an Activity, the cast throws and no dialog appears.
	 */
	private void showProgress() {
		try {
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				progressDialog = new LoadingDialog(context, DialogUtil.resolveThemeId(context));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clearing the field after dismiss makes a second call a no-op, so handleResponse and the
	 * failure path in loadRanking can both call this.
	 */
	private void hideProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends ranking request 14 with authKey to the staging or main endpoint, chosen by
	 * useStagingServer, and tracks "click_show_my_ranking".
	 */
	final void loadRanking() {
		try {
			if (AdPopcornCore.useStagingServer)
				rankingUrl = "https://test.server.example/adpopcorn/2/Api/Media/MediaService.svc/GetPromotingCampaignRankingInfo?authkey=";
			else
				rankingUrl = "https://main.server.example/adpopcorn/2/Api/Media/MediaService.svc/GetPromotingCampaignRankingInfo?authkey=";

			if (rankingLoader == null)
				rankingLoader = new NetRequestSender(context);
			// The progress dialog opens before the request so handleResponse can close it. If
			// request or tracking throws, the catch closes it instead.
			showProgress();
			// 14: ranking request type, answered in onNetResponseListener
			rankingLoader.request(14, rankingUrl, authKey, this);
			AdPopcornCore.getInstance(context).trackEvent("click_show_my_ranking", "");
		} catch (Exception e) {
			hideProgress();
		}
	}

	/**
	 * Builds the agreement notice from the loaded strings, wiring CloseClickListener and
	 * AgreeClickListener to this dialog. Any failure while building or showing it is swallowed.
	 */
	final void showNoticeDialog() {
		String title = dialogResStrings.noticeTitle;
		String message = dialogResStrings.noticeMessage;
		String okText = dialogResStrings.noticeConfirmText;
		String cancelText = dialogResStrings.noticeCancelText;
		try {
			noticeDialog = new MessageDialog(context, DialogUtil.resolveThemeId(context), title, message, okText,
					new CloseClickListener(this), cancelText,
					new AgreeClickListener(this), false, null);
			// Not cancelable, so back or an outside tap cannot dismiss it; one of its two buttons
			// must be pressed.
			noticeDialog.setCancelable(false);
			noticeDialog.show();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Only request type 14 is handled. Replies to any other request type are ignored.
	 */
	@Override
	public void onNetResponseListener(int requestType, NetResponse response) {
		if (requestType == 14) {
			handleResponse(response);
		}
	}

	/**
	 * After the base onStop, the whole decor view tree of this dialog's window is handed to
	 * RecycleUtils.recursiveRecycle.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}

}
