/*
 * Shows one campaign's details in a dimmed popup whose views are all built in code. The popup has
 * a colored header card with icon, title, reward condition and price tag, a white scrolling body
 * with about and guide texts, a footer with one action button, and a close image laid over the
 * top-right corner. onCreate picks colors from AdPOPcornStyler or built-in defaults, builds the
 * shared drawables into fields, then calls buildLayout, which reads those fields, so that order
 * must be kept. Every size is a base number scaled by ActivityUtil factors, and isWide switches
 * between a wide and a narrow set of widths. onStop hands the whole window view tree to
 * RecycleUtils.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.list.AssetBitmapLoader;
import com.igaworks.adpopcorn.cores.common.ActivityUtil;
import com.igaworks.adpopcorn.cores.common.Campaign;
import com.igaworks.adpopcorn.cores.common.ImageLoader2;
import com.igaworks.adpopcorn.cores.model.CampaignInfo;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;
import com.igaworks.util.RecycleUtils;

import org.json.JSONObject;

public class BannerDialog extends Dialog {

	/**
	 * Attached only to the footer action button; the close image gets its own CloseButtonListener
	 * instead.
	 */
	private View.OnClickListener buttonListener;

	private Context context;

	/**
	 * Supplies the icon URL, title, price tag, extended-info JSON, campaign type and reward list
	 * that buildLayout reads.
	 */
	private CampaignInfo ad;
	
	/**
	 * Supplies the rewardPrefix, aboutTitle, guideTitle and buttonText strings shown in the popup.
	 */
	private Campaign labels;

	/**
	 * themeColor fills the header card and price tag, while normalColor and pressedColor fill the
	 * action button's two states; all three are set in onCreate.
	 */
	private int themeColor;
	private int normalColor;
	private int pressedColor;

	/**
	 * Passed to Color.parseColor for button strokes and section title text, so each must be a
	 * string that parseColor accepts.
	 */
	private String themeColorHex;
	private String pressedColorHex;
	private String textColorHex;

	/**
	 * The constructor overwrites these defaults, and buildLayout calls replaceAll on both, so the
	 * arguments must not be null.
	 */
	private String contentText = "";
	private String guideText = "";

	/**
	 * True selects the wide widths (974/960 scaled units); false selects the narrow ones
	 * (658/640).
	 */
	private boolean isWide = false;
	/**
	 * Read once in onCreate; buildLayout multiplies each base size by one of them and truncates to
	 * int, e.g. 128 with widthScale 1.5 gives 192 px.
	 */
	private double widthScale, heightScale;
	/**
	 * Built in onCreate and used by buildLayout, so they are null until onCreate runs.
	 */
	private GradientDrawable buttonBackground;
	private GradientDrawable cardBackground;
	private GradientDrawable footerBackground;
	private GradientDrawable buttonNormal;
	private GradientDrawable buttonPressed;
	private StateListDrawable buttonStateDrawable;

	/**
	 * Only stores its arguments; no views exist until onCreate calls buildLayout.
	 */
	public BannerDialog(Context context, int theme, CampaignInfo ad, Campaign labels, 
			View.OnClickListener listener, String contentText, String guideText, boolean isWide) {
        super(context, theme);

        this.context = context;
        this.ad = ad;
        this.contentText = contentText;
        this.guideText = guideText;
        this.labels = labels;
        this.buttonListener = listener;
        this.isWide = isWide;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// A new LayoutParams is applied to the window so that it dims what lies behind the dialog
		// to half strength.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount=0.5f;

        getWindow().setAttributes(params);
        
        // With a custom theme color, normal and pressed share that one color, so the button shows
        // no pressed change; the defaults use a separate, darker pressed shade.
        if(AdPOPcornStyler.themeStyle.themeColor != AdPOPcornStyler.themeStyle.DEFAULT_THEME){
        	themeColor = AdPOPcornStyler.themeStyle.themeColor;
        	normalColor = themeColor;
        	pressedColor = themeColor;
        	themeColorHex = "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.themeColor);
        	pressedColorHex = "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.themeColor);
        }else{
        	themeColor = -10895239;
        	normalColor = -16734591;
        	pressedColor = -16741010;//0xff008d6e
        	
        	themeColorHex = "#00a681";
        	pressedColorHex = "#008d6e";
        }
        
        // Colors only the about and guide section titles; body text uses its own fixed color.
        if(AdPOPcornStyler.themeStyle.textThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_TEXT_THEME){
        	textColorHex = "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.textThemeColor);
        }else{
        	textColorHex = "#ff262626";
        }
        
		widthScale = ActivityUtil.getWidthScale();
		heightScale = ActivityUtil.getHeightScale();
		
		buttonBackground = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] {themeColor, themeColor});
		buttonBackground.setShape(GradientDrawable.RECTANGLE);
		buttonBackground.setCornerRadius(5);
		buttonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		buttonBackground.setStroke(2, Color.parseColor("#ffffff"));
		
		// Corner radius is 12 units scaled by width, e.g. widthScale 0.5 gives (int) 6.0 = 6 px.
		int _deg_card = 12;
		int _deg = (int) (_deg_card * widthScale);
		cardBackground = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, new int[] {themeColor, themeColor});
		cardBackground.setShape(GradientDrawable.RECTANGLE);
		
		// setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left, so
		// the card rounds only its top and the footer below rounds only its bottom; together they
		// frame the body as one rounded panel.
		float[] borderRadii = new float[] {_deg, _deg, _deg, _deg, 0, 0, 0, 0};
		
		cardBackground.setCornerRadii(borderRadii);
		cardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		footerBackground = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.WHITE, Color.WHITE});
		footerBackground.setShape(GradientDrawable.RECTANGLE);
		footerBackground.setCornerRadii(new float[] {0, 0, 0, 0, _deg, _deg, _deg, _deg});
		footerBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		buttonNormal = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] {normalColor, normalColor});
		buttonNormal.setShape(GradientDrawable.RECTANGLE);
		buttonNormal.setCornerRadii(new float[] {_deg, _deg, _deg, _deg, _deg, _deg, _deg, _deg});
		buttonNormal.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		buttonNormal.setStroke(1, Color.parseColor(themeColorHex));
		
		buttonPressed = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] {pressedColor, pressedColor});
		buttonPressed.setShape(GradientDrawable.RECTANGLE);
		buttonPressed.setCornerRadii(new float[] {_deg, _deg, _deg, _deg, _deg, _deg, _deg, _deg});
		buttonPressed.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		buttonPressed.setStroke(1, Color.parseColor(pressedColorHex));

		// A StateListDrawable uses the first state that matches, and WILD_CARD matches every
		// state, so the pressed entry must be added first or it would never show.
		buttonStateDrawable = new StateListDrawable();
		buttonStateDrawable.addState(new int[] {android.R.attr.state_pressed}, buttonPressed);
		buttonStateDrawable.addState(StateSet.WILD_CARD, buttonNormal);
		
		// Must stay last, because buildLayout uses the colors, scales and drawables set above.
		setContentView(this.buildLayout());
	}
	
	/**
	 * Sizes are raw pixels scaled by heightScale, e.g. 32 with heightScale 1.25 gives 40 px;
	 * maxWidth 0 leaves the width unbounded, a null typeface falls back to DEFAULT, and bold is
	 * faked through the paint flag.
	 */
	private void styleText(TextView tv, String text, int textSize, int maxWidth, int textColor, Typeface typeface, 
						int typefaceStyle, boolean singleLine, TextUtils.TruncateAt ellipsize, boolean is_bold){
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * heightScale));

		if (maxWidth != 0)
			tv.setMaxWidth(maxWidth);

		tv.setTextColor(textColor);
		if(typeface == null)
			tv.setTypeface(Typeface.DEFAULT, typefaceStyle);
		else
			tv.setTypeface(typeface, typefaceStyle);
		tv.setSingleLine(singleLine);
		tv.setEllipsize(ellipsize);
		if (is_bold)
			tv.setPaintFlags(tv.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	}
	
	/**
	 * Generate layout
	 */
	private View buildLayout() {
		String iconUrl = ad.getIconUrl();
		String title = ad.getTitle();
		String priceTag = ad.getPriceTag();
		String param = ad.getExtendedInfo();
		String rewardCond = parseRewardCondition(param);
		int openType = ad.getCampaignType();
		// True only when the reward list has exactly one entry; a null list or several entries
		// count as not single, and then the reward prefix is put before the price tag.
		boolean isSingle = ad.getRewardList() != null && ad.getRewardList().size() == 1;

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mainLayout.setGravity(Gravity.CENTER);

		/**
		 * Frame layout so the close button is drawn over the content
		 */
		FrameLayout frameLayout = new FrameLayout(context);
		// In narrow mode the frame is 658 units wide while the content is 640, placed 7 units in
		// from the left.
		if (isWide)
			frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (974 * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT));
		else
			frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (658 * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT));

		/**
		 * Linear layout for display current ad description and application information
		 */
		LinearLayout adInfoLayout = new LinearLayout(context);
		if (isWide) {
			adInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (974 * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT));
			adInfoLayout.setPadding(0, 0, 0, (int) (15 * heightScale));
		}
		else {
            // Below Honeycomb the 7-unit left offset is applied as padding; on later versions it
            // is a leftMargin. Both move the content by the same amount.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) //gingerbread
            {
                FrameLayout.LayoutParams adInfoLayout_params = new FrameLayout.LayoutParams(
                    (int) (640 * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT);

                adInfoLayout.setLayoutParams(adInfoLayout_params);
				adInfoLayout.setPadding((int) (7 * widthScale), 0, 0, (int) (15 * heightScale));
            }
            else
            {
				FrameLayout.LayoutParams adInfoLayout_params2 = new FrameLayout.LayoutParams(
                        (int) (640 * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT);

				adInfoLayout_params2.leftMargin = (int) (7 * widthScale);
                adInfoLayout.setLayoutParams(adInfoLayout_params2);
	            adInfoLayout.setPadding(0, 0, 0, (int) (15 * heightScale));
            }
		}

		adInfoLayout.setOrientation(LinearLayout.VERTICAL);
		adInfoLayout.setGravity(Gravity.CENTER);	//Center
		
		// The strip is 190 units tall; the weighted spacer takes whatever the card leaves,
		// 190-170=20 narrow or 190-176=14 wide, so the card sits at the bottom of the strip.
		LinearLayout cardInfoLayout = new LinearLayout(context);
		if (isWide)
			cardInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (974 * widthScale), (int) (190 * heightScale)));
		else
			cardInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (640 * widthScale), (int) (190 * heightScale)));
		cardInfoLayout.setOrientation(LinearLayout.VERTICAL);

		View topMargin = new View(context);
		topMargin.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0, 1.0f));
		cardInfoLayout.addView(topMargin);
		
		LinearLayout cardMainLayout = new LinearLayout(context);
		if (isWide)
			cardMainLayout.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (960 * widthScale), (int) (176 * heightScale)));
		else
			cardMainLayout.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (640 * widthScale), (int) (170 * heightScale)));
		cardMainLayout.setOrientation(LinearLayout.HORIZONTAL);
		cardMainLayout.setGravity(Gravity.CENTER_VERTICAL);
		cardMainLayout.setPadding((int) (24 * widthScale), (int) (24 * heightScale),
				(int) (24 * widthScale), (int) (24 * heightScale));	// left, top, right, bottom
        cardMainLayout.setBackgroundDrawable(cardBackground);

		cardInfoLayout.addView(cardMainLayout);

		// Stacks the 128-unit thumbnail and a centered 74-unit play icon in one square; the play
		// icon is shown or hidden further down.
		FrameLayout iconFrame = new FrameLayout(context);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				(int) (128 * widthScale), (int) (128 * widthScale));
		iconParams.rightMargin = (int) (14 * widthScale);
		iconFrame.setLayoutParams(iconParams);
		
		ImageView thumbnailImage = new ImageView(context);
		thumbnailImage.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (128 * widthScale), (int) (128 * widthScale)));
		iconFrame.addView(thumbnailImage);
		
		ImageView playIcon = new ImageView(context);

		FrameLayout.LayoutParams playIconParams = new FrameLayout.LayoutParams(
				(int) (74 * widthScale), (int) (74 * widthScale));
		playIconParams.gravity = Gravity.CENTER;
		
		playIcon.setLayoutParams(playIconParams);
		iconFrame.addView(playIcon);
		
		cardMainLayout.addView(iconFrame);
		
		// Width 0 with weight 1 gives this column all the card width left after the icon and its
		// 14-unit margin.
		LinearLayout appInfoLayout = new LinearLayout(context);
		appInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		appInfoLayout.setOrientation(LinearLayout.VERTICAL);
		appInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView titleText = new TextView(context);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (isWide)
			titleParams.topMargin = (int) (14 * heightScale);
		titleText.setLayoutParams(titleParams);
		titleText.setTextScaleX(0.9f);
		titleText.setSingleLine();

		// Weight 1 makes this row fill the column height under the title; the reward condition
		// takes the width left beside the fixed 142x64 price tag, which sits at the bottom-right.
		LinearLayout descContainer = new LinearLayout(context);
		descContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		descContainer.setOrientation(LinearLayout.HORIZONTAL);

		TextView rewardConditionText = new TextView(context);
		LinearLayout.LayoutParams rewCondParams = new LinearLayout.LayoutParams(
		0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		rewCondParams.gravity = Gravity.LEFT | Gravity.TOP;
		rewardConditionText.setLayoutParams(rewCondParams);
		rewardConditionText.setSingleLine();
		rewardConditionText.setTextScaleX(0.9f);

		descContainer.addView(rewardConditionText);
		
		TextView priceTagText = new TextView(context);
		LinearLayout.LayoutParams rewardParams = new LinearLayout.LayoutParams(
				(int) (142 * widthScale), (int) (64 * heightScale));
		if (!isWide)
			rewardParams.leftMargin = (int) (5 * widthScale);
		rewardParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		priceTagText.setLayoutParams(rewardParams);
		priceTagText.setSingleLine();
		priceTagText.setGravity(Gravity.CENTER);
		priceTagText.setBackgroundDrawable(buttonBackground);
		
		descContainer.addView(priceTagText);

		appInfoLayout.addView(titleText);
		appInfoLayout.addView(descContainer);
		
		cardMainLayout.addView(appInfoLayout);

		// campaign type 16 shows a play icon over the thumbnail
		if(openType == 16){
			playIcon.setVisibility(View.VISIBLE);

			Bitmap btnImageBitmap = AssetBitmapLoader.loadBitmap(context, "igaworks/adpopcorn/res/ic_play.png");
			playIcon.setImageBitmap(btnImageBitmap);
		}else
			playIcon.setVisibility(View.GONE);

		/* Close button */
		ImageView closeBtn = new ImageView(context);
		FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(
				(int) (56 * widthScale), (int) (56 * widthScale));
		closeLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		closeBtn.setLayoutParams(closeLayoutParams);
		
		Bitmap closeButtonImageBitmap = AssetBitmapLoader.loadBitmap(
                context, "igaworks/adpopcorn/res/btn_close.png");
		BitmapDrawable bitmapDrawable = new BitmapDrawable(
                closeButtonImageBitmap);
		
		closeBtn.setBackgroundDrawable(bitmapDrawable);
		closeBtn.setOnClickListener(new CloseButtonListener(this));

		styleText(titleText, title, 32, 0, Color.parseColor("#ffffff"), null, 0, true, 
				TextUtils.TruncateAt.END, true);
		styleText(rewardConditionText, rewardCond, 24, 0, Color.parseColor("#ffffff"), null, 0, true, 
				TextUtils.TruncateAt.MARQUEE, false);
		// A MARQUEE ellipsize only scrolls while the single-line TextView is selected, so without
		// this the long condition would just be cut off.
		rewardConditionText.setSelected(true);
		// With several rewards the text is rewardPrefix followed by priceTag; with exactly one
		// reward it is priceTag alone.
		String reward = "";
		if (!isSingle)
			reward += labels.rewardPrefix;
		reward += priceTag;
		styleText(priceTagText, reward, 26, 0, Color.parseColor("#ffffff"), null, 0, true, 
				TextUtils.TruncateAt.END, true);

        // The loader is initialized before loadImage, which fills the thumbnail at the same scaled
        // 128-unit square as its layout.
        ImageLoader2.initialize(context);
        ImageLoader2.loadImage(
                iconUrl, thumbnailImage, (int) (
                        128 * widthScale), (int) (
                        128 * widthScale),
                false);
		
		/* Scroll view for campaign description */
		ScrollView aboutScrollView = new ScrollView(context);
		
		// The wide body is 312 units tall and shifted 7 units left; the narrow body is 710 tall
		// with no shift.
		LinearLayout.LayoutParams scrollParams = null;

		/* Set size of scroll view based on the wide layout */
		if (isWide) {
			scrollParams = new LinearLayout.LayoutParams(
					(int) (960 * widthScale), (int) (312 * heightScale));
			scrollParams.leftMargin = (int) (-7 * widthScale);
		}
		else scrollParams = new LinearLayout.LayoutParams(
				(int) (640 * widthScale), (int) (710 * heightScale));
		aboutScrollView.setLayoutParams(scrollParams);
		aboutScrollView.setBackgroundColor(Color.WHITE);
		
		LinearLayout aboutScrollLayout = new LinearLayout(context);
		LinearLayout.LayoutParams scrollChildParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		aboutScrollLayout.setOrientation(LinearLayout.VERTICAL);
		aboutScrollLayout.setLayoutParams(scrollChildParams);
		aboutScrollLayout.setVerticalScrollBarEnabled(true);

		TextView aboutTitleText = new TextView(context);
		styleText(aboutTitleText, labels.aboutTitle, 24, 0, Color.parseColor(textColorHex), null, 0, true, 
				TextUtils.TruncateAt.END, true);
		LinearLayout.LayoutParams aboutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		aboutParams.leftMargin = (int) (24 * widthScale);
		aboutParams.rightMargin = (int) (24 * widthScale);
		aboutParams.topMargin = (int) (20 * heightScale);
		aboutParams.bottomMargin = (int) (12 * heightScale);
		aboutTitleText.setLayoutParams(aboutParams);
		aboutScrollLayout.addView(aboutTitleText);

		TextView aboutDescText = new TextView(context);
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		descParams.leftMargin = (int) (24 * widthScale);
		descParams.rightMargin = (int) (24 * widthScale);
		descParams.bottomMargin = (int) (20 * heightScale);
		// Html.fromHtml treats raw newlines as plain whitespace, so they become <br> to keep the
		// line breaks.
		aboutDescText.setText(Html.fromHtml(contentText.replaceAll("\n", "<br>")));
		aboutDescText.setLayoutParams(descParams);
		aboutDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * heightScale));
		aboutDescText.setTextColor(Color.parseColor("#222c23"));
		aboutScrollLayout.addView(aboutDescText);
		
		// Two 1-pixel lines, dark then white, divide the about section from the guide section.
		ImageView middleTopSeparator = new ImageView(context);
		middleTopSeparator.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		middleTopSeparator.setBackgroundColor(Color.parseColor("#3e3f3d"));
		aboutScrollLayout.addView(middleTopSeparator);

		ImageView middleBottomSeparator = new ImageView(context);
		middleBottomSeparator.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		middleBottomSeparator.setBackgroundColor(Color.parseColor("#ffffff"));
		aboutScrollLayout.addView(middleBottomSeparator);

		TextView guideTitleText = new TextView(context);
		styleText(guideTitleText, labels.guideTitle, 24, 0, Color.parseColor(textColorHex), null, 0, true, 
				TextUtils.TruncateAt.END, true);
		LinearLayout.LayoutParams guideParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		guideParams.leftMargin = (int) (24 * widthScale);
		guideParams.rightMargin = (int) (24 * widthScale);
		guideParams.topMargin = (int) (20 * heightScale);
		guideParams.bottomMargin = (int) (12 * heightScale);
		guideTitleText.setLayoutParams(aboutParams);
		aboutScrollLayout.addView(guideTitleText);

		TextView guideDescText = new TextView(context);
		LinearLayout.LayoutParams guideDescParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		guideDescParams.leftMargin = (int) (24 * widthScale);
		guideDescParams.rightMargin = (int) (24 * widthScale);
		guideDescText.setText(Html.fromHtml(guideText.replaceAll("\n", "<br>")));
		guideDescText.setLayoutParams(guideDescParams);
		guideDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * heightScale));
		guideDescText.setTextColor(Color.parseColor("#222c23"));
		aboutScrollLayout.addView(guideDescText);
		
		aboutScrollView.addView(aboutScrollLayout);

		// The wide footer aligns the button right with a 24-unit right margin and the same -7
		// shift as the body; the narrow footer centers it.
		LinearLayout mainButtonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonContainerParam;
		if (isWide) {
			buttonContainerParam = new LinearLayout.LayoutParams(
					(int) (960 * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonContainerParam.leftMargin = (int) (-7 * widthScale);
			mainButtonLayout.setGravity(Gravity.RIGHT);
		}
		else {
			buttonContainerParam = new LinearLayout.LayoutParams(
					(int) (640 * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT);
			mainButtonLayout.setGravity(Gravity.CENTER);
		}
		mainButtonLayout.setLayoutParams(buttonContainerParam);
        mainButtonLayout.setBackgroundDrawable(footerBackground);

		TextView installButton = new TextView(context);
		installButton.setGravity(Gravity.CENTER);

		/* Installation button params */
		LinearLayout.LayoutParams	installParams = new LinearLayout.LayoutParams(
				(int) (290 * widthScale),
				(int) (90 * heightScale));
		installParams.gravity = Gravity.CENTER;
		installParams.topMargin = (int) (24 * heightScale);
		installParams.bottomMargin = (int) (24 * heightScale);
		if (isWide)
			installParams.rightMargin = (int) (24 * widthScale);
		installButton.setLayoutParams(installParams);
		
		styleText(installButton, labels.buttonText, 38, 0, Color.parseColor("#ffffff"), null, 0, true, 
				TextUtils.TruncateAt.END, true);
		// Uses the normal/pressed state drawable built in onCreate; clicks go to the listener
		// passed to the constructor.
		installButton.setBackgroundDrawable(buttonStateDrawable);
		installButton.setOnClickListener(buttonListener);

		mainButtonLayout.addView(installButton);

		// Card, body and footer stack in this vertical order; the close image is added after the
		// content so the frame draws it on top.
		adInfoLayout.addView(cardInfoLayout);
		adInfoLayout.addView(aboutScrollView);
		adInfoLayout.addView(mainButtonLayout);

		frameLayout.addView(adInfoLayout);
		frameLayout.addView(closeBtn);
		mainLayout.addView(frameLayout);

		return mainLayout;
	}

	/**
	 * Returns "" for null, empty or literal "null" input, for JSON without a RewardCondition key,
	 * and on any parse error, after printing the stack trace; e.g. {"RewardCondition":"Open the
	 * app"} gives "Open the app".
	 */
	private String parseRewardCondition(String rewardCon){
		try{
			if(rewardCon != null && rewardCon.length() > 0){
				if(rewardCon.equalsIgnoreCase("null"))
					return "";
				else{
					JSONObject descJson = new JSONObject(rewardCon);
					if(descJson.has("RewardCondition"))
						return descJson.getString("RewardCondition");
					else
						return "";
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	@Override
	protected void onStop() {
        super.onStop();
        
        // The whole window view tree is passed to RecycleUtils once the dialog stops.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}
	
}
