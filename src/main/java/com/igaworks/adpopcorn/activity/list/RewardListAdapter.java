/*
 * Feeds a list with two kinds of rows, chosen per position by the runtime type of the entry in
 * items. CampaignInfo rows get a thumbnail, title, condition line and reward badge, and they are
 * greyed out or relabelled from the completeFlag and participateFlag preference files. Summary
 * rows show two six-cell tracks. Each cell shows a step value, a payment icon or a slash tile,
 * depending on how many steps are completed, whether the track is closed, and whether a next step
 * exists. Every bind resets each background, visibility and animation it may change, because
 * Android hands back recycled row views that still carry the previous row's state.
 */
package com.igaworks.adpopcorn.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.list.AssetBitmapLoader;
import com.igaworks.adpopcorn.cores.common.ActivityUtil;
import com.igaworks.adpopcorn.cores.common.Campaign;
import com.igaworks.adpopcorn.cores.common.ImageLoader2;
import com.igaworks.adpopcorn.cores.model.CampaignInfo;
import com.igaworks.adpopcorn.cores.model.CampaignSummary;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;
import com.igaworks.util.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds one row per CampaignInfo in items; the rows come from ListItemView and are found by its
 * fixed child ids 0 to 8.
 * <p>
 * CampaignSummary rows bind into views built by OfferItemView2 and held by
 * RewardViewHolder. Each row has a reward track and a point track of six step cells each. Each
 * track's layout comes from a comma-separated step string plus a completed-step count.
 */
public class RewardListAdapter extends BaseAdapter {

	/**
	 * The list may mix CampaignInfo and CampaignSummary entries; getView branches on each entry's
	 * type.
	 */
	private Context context;
	private List items;
	private Campaign campaignSettings;
	/**
	 * Passed to ListItemView.create as its tablet flag, so it chooses fixed-width or full-width
	 * CampaignInfo rows.
	 */
	private boolean isLandscape;
	/**
	 * These three are colour strings accepted by Color.parseColor. They come from the theme when
	 * it differs from the default, and from fixed literals otherwise.
	 */
	private String rewardColor;
	private String rewardCheckColor;
	private String textColor;

	/**
	 * Shared by every CampaignInfo row's reward view. rewardDrawable has a border in the reward
	 * colour, and checkDrawable one in the check colour, used once the campaign is participated.
	 */
	private GradientDrawable rewardDrawable;
	private GradientDrawable checkDrawable;
	private double widthScale;
	private double heightScale;
	/**
	 * Weak references to every CampaignInfo row returned by getView, kept so that recycleViews can
	 * release them later.
	 */
	private List viewRefs = new ArrayList();

	/**
	 * Forwarded to OfferItemView2.create when summary rows are built.
	 */
	private boolean compactMode;
	private double density;
	private double textScale;
	/**
	 * Attached to each summary row's itemLayout. The row's position is stored as that layout's
	 * tag, so the listener can find the entry.
	 */
	private OnClickListener clickListener;
	
	private String rewardColorHex;
	private String textColorHex;
	private String rewardCheckColorHex;
	private GradientDrawable rewardBorder;
	private GradientDrawable checkBorder;
	private GradientDrawable grayBorder;
	private GradientDrawable premiumOverlay;
	private GradientDrawable selectedCellBackground;
	private GradientDrawable unselectedCellBackground;
	private Bitmap paymentBitmap02;
	private Bitmap paymentBitmap01;
	private Bitmap nonPaymentBitmap;
	private Bitmap slashBitmap;
	private ShapeDrawable slashDrawable;
	
	/**
	 * Summary rows are added here on each bind, while recycleViews walks only viewRefs.
	 */
	private List recycledViews = new ArrayList();
	
	/**
	 * Used for lists of CampaignInfo rows. It sets the colour strings, the two badge drawables and
	 * the two screen scales that getView reads. Fields such as density, textScale, the bitmaps and
	 * clickListener stay unset, and getSummaryView needs them.
	 */
	public RewardListAdapter(Context context, int layoutResourceId, List items,
			Campaign setting, boolean isLandscape) {
		this.context = context;
		this.items = items;
		this.campaignSettings = setting;
		this.isLandscape = isLandscape;

		// Example: with the default reward theme the colour is the fixed literal. With any other
		// theme value v it becomes "#" plus v in hex, for instance 0xff112233 gives "#ff112233".
		rewardColor = AdPOPcornStyler.themeStyle.rewardThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_REWARD_THEME 
				? "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.rewardThemeColor)
				: "#ffeb4f23";
		rewardCheckColor = AdPOPcornStyler.themeStyle.rewardCheckThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_REWARD_CHECK_THEME 
				? "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.rewardCheckThemeColor)
				: "#ff007aff";
		textColor = AdPOPcornStyler.themeStyle.textThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_TEXT_THEME
				? "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.textThemeColor)
				: "#ff262626";
		
		// A white rounded rectangle with a 2 px border, set as the reward view's background when a
		// reward is shown.
		rewardDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { Color.WHITE, Color.WHITE });
		rewardDrawable.setShape(GradientDrawable.RECTANGLE);
		rewardDrawable.setCornerRadius(5);
		rewardDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		rewardDrawable.setStroke(2, Color.parseColor(rewardColor));

		checkDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { Color.WHITE, Color.WHITE });
		checkDrawable.setShape(GradientDrawable.RECTANGLE);
		checkDrawable.setCornerRadius(5);
		checkDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		checkDrawable.setStroke(2, Color.parseColor(rewardCheckColor));

		// The scales are read once here, so every row bound later uses the scales that were
		// current at construction.
		widthScale = ActivityUtil.getWidthScale();
		heightScale = ActivityUtil.getHeightScale();

	}

	/**
	 * Used for summary rows. It prepares every drawable and bitmap that getSummaryView uses. The
	 * colour fields and scales that getView relies on stay unset.
	 */
	public RewardListAdapter(Context context, int resource, List items, Campaign campaignSettings, boolean useCompactMode, OnClickListener clickListener) {
		this.context = context;
		this.items = items;
		this.campaignSettings = campaignSettings;
		this.compactMode = useCompactMode;
		this.clickListener = clickListener;
		// density scales icon sizes and cell borders. textScale scales summary-row text in
		// styleText and the overlay padding.
		this.density = ActivityUtil.getDensity();
		this.textScale = ActivityUtil.getTextScale();
		this.rewardColorHex = (AdPOPcornStyler.themeStyle.rewardThemeColor == AdPOPcornStyler.themeStyle.DEFAULT_REWARD_THEME) ? 
				"#ffeb4f23" : "#"+Integer.toHexString(AdPOPcornStyler.themeStyle.rewardThemeColor);
		this.rewardCheckColorHex = (AdPOPcornStyler.themeStyle.rewardCheckThemeColor == AdPOPcornStyler.themeStyle.DEFAULT_REWARD_CHECK_THEME) ?
						"#ff007aff" : "#"+Integer.toHexString(AdPOPcornStyler.themeStyle.rewardCheckThemeColor);
		this.textColorHex = (AdPOPcornStyler.themeStyle.textThemeColor == AdPOPcornStyler.themeStyle.DEFAULT_TEXT_THEME) ?
				"#ff262626" : "#"+Integer.toHexString(AdPOPcornStyler.themeStyle.textThemeColor);
		
		this.rewardBorder = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF, 0xFFFFFFFF});
		this.rewardBorder.setShape(GradientDrawable.RECTANGLE);
		this.rewardBorder.setCornerRadius(5f);
		this.rewardBorder.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.rewardBorder.setStroke(2, Color.parseColor(rewardColorHex));
		
		this.checkBorder = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF, 0xFFFFFFFF});
		this.checkBorder.setShape(GradientDrawable.RECTANGLE);
		this.checkBorder.setCornerRadius(5f);
		this.checkBorder.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.checkBorder.setStroke(2, Color.parseColor(rewardCheckColorHex));
		
		this.grayBorder = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF, 0xFFFFFFFF});
		this.grayBorder.setShape(GradientDrawable.RECTANGLE);
		this.grayBorder.setCornerRadius(5f);
		this.grayBorder.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.grayBorder.setStroke(2, Color.parseColor("#cdcdcd"));
	
		// The large-radius white stroke framing the overlay message on summary rows that are
		// completed or not yet started.
		this.premiumOverlay = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,  new int[]{0xFFFFFF, 0xFFFFFF});
		this.premiumOverlay.setShape(GradientDrawable.RECTANGLE);
		this.premiumOverlay.setCornerRadius(30f);
		this.premiumOverlay.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.premiumOverlay.setStroke(10, Color.parseColor("#ffffff"));
		
		// The reward track's next-step cell gets this background from startBlink, and its border
		// width follows screen density.
		this.selectedCellBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x66398DE3, 0x66398DE3});
		this.selectedCellBackground.setShape(GradientDrawable.RECTANGLE);
		this.selectedCellBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.selectedCellBackground.setStroke((int)(3 * density), Color.parseColor("#086fd7"));
		
		// The point track's next-step cell gets this background from startBlink.
		this.unselectedCellBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x6629AA7D, 0x6629AA7D});
		this.unselectedCellBackground.setShape(GradientDrawable.RECTANGLE);
		this.unselectedCellBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.unselectedCellBackground.setStroke((int)(3 * density), Color.parseColor("#1f8360"));
		
		// The three icons are loaded from assets once and shared by all rows. paymentBitmap02
		// marks completed reward steps, paymentBitmap01 completed point steps, and
		// nonPaymentBitmap marks steps that will not be paid.
		this.paymentBitmap02 = AssetBitmapLoader.loadBitmap(context, "igaworks/adpopcorn/res/ic_premium_payment_02.png");
		this.paymentBitmap01 = AssetBitmapLoader.loadBitmap(context, "igaworks/adpopcorn/res/ic_premium_payment_01.png");
		this.nonPaymentBitmap = AssetBitmapLoader.loadBitmap(context, "igaworks/adpopcorn/res/ic_premium_non_payment.png");
		
		this.slashBitmap = AssetBitmapLoader.loadBitmap(context, "igaworks/adpopcorn/res/img_slash_black.png");
		// The drawable always exists. It only carries the repeating tile when the asset loads, so
		// without the asset, empty cells get a drawable with no shader.
		this.slashDrawable = new ShapeDrawable();
		if (this.slashBitmap != null) {
			BitmapShader bitmapShader = new BitmapShader(this.slashBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.slashDrawable.getPaint().setShader(bitmapShader);
		}
	}

	/**
	 * Only swaps the reference. The list redraws with the new items only after the caller notifies
	 * the adapter.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	/**
	 * Used by summary rows. The text size is in pixels and scaled by textScale, so 24 with
	 * textScale 1.5 becomes 36 px. A maxWidth of 0 leaves the view's maximum width unchanged, and
	 * a null font means the default typeface.
	 */
	private void styleText(TextView textView, String text, int textSize, int maxWidth, int textColor, Typeface font, int fontStyle, boolean isSingleLine, TruncateAt ellipsize, boolean addUnderline) {
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize * this.textScale));
		if (maxWidth != 0) {
			textView.setMaxWidth(maxWidth);
		}
		textView.setTextColor(textColor);
		if (font == null) {
			textView.setTypeface(Typeface.DEFAULT, fontStyle);
		} else {
			textView.setTypeface(font, fontStyle);
		}
		textView.setSingleLine(isSingleLine);
		textView.setEllipsize(ellipsize);
		// The last flag adds fake-bold to the existing paint flags. Nothing here clears it, so on
		// a reused view it stays set from an earlier bind.
		if (addUnderline) {
			textView.setPaintFlags(textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		}
	}
	
	/**
	 * Makes cell idx (1 to 6) of one track pulse, using selectedCellBackground on the reward track
	 * and unselectedCellBackground on the point track. Any idx outside 1 to 6 matches no case and
	 * does nothing. For example, 6 completed steps give idx 7, so no cell blinks.
	 */
	private void startBlink(boolean isReward, RewardViewHolder holder, int idx) {
		// Opacity goes from 1.0 to 0.6 over 500 ms, then reverses, and repeats until the cell's
		// animation is cleared.
		Animation animation = new AlphaAnimation(1.0f, 0.6f);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		
		if (isReward) {
			switch (idx) {
			case 1:
				holder.rewardStepCell1.setBackgroundDrawable(this.selectedCellBackground);
				holder.rewardStepCell1.startAnimation(animation);
				break;
			case 2:
				holder.rewardStepCell2.setBackgroundDrawable(this.selectedCellBackground);
				holder.rewardStepCell2.startAnimation(animation);
				break;
			case 3:
				holder.rewardStepCell3.setBackgroundDrawable(this.selectedCellBackground);
				holder.rewardStepCell3.startAnimation(animation);
				break;
			case 4:
				holder.rewardStepCell4.setBackgroundDrawable(this.selectedCellBackground);
				holder.rewardStepCell4.startAnimation(animation);
				break;
			case 5:
				holder.rewardStepCell5.setBackgroundDrawable(this.selectedCellBackground);
				holder.rewardStepCell5.startAnimation(animation);
				break;
			case 6:
				holder.rewardStepCell6.setBackgroundDrawable(this.selectedCellBackground);
				holder.rewardStepCell6.startAnimation(animation);
				break;
			}
		} else {
			switch (idx) {
			case 1:
				holder.pointStepCell1.setBackgroundDrawable(this.unselectedCellBackground);
				holder.pointStepCell1.startAnimation(animation);
				break;
			case 2:
				holder.pointStepCell2.setBackgroundDrawable(this.unselectedCellBackground);
				holder.pointStepCell2.startAnimation(animation);
				break;
			case 3:
				holder.pointStepCell3.setBackgroundDrawable(this.unselectedCellBackground);
				holder.pointStepCell3.startAnimation(animation);
				break;
			case 4:
				holder.pointStepCell4.setBackgroundDrawable(this.unselectedCellBackground);
				holder.pointStepCell4.startAnimation(animation);
				break;
			case 5:
				holder.pointStepCell5.setBackgroundDrawable(this.unselectedCellBackground);
				holder.pointStepCell5.startAnimation(animation);
				break;
			case 6:
				holder.pointStepCell6.setBackgroundDrawable(this.unselectedCellBackground);
				holder.pointStepCell6.startAnimation(animation);
				break;
			}
		}
	}
	
	/**
	 * This method extracts a campaign condition for participation or completion
	 * from the extra data.
	 */
	private String getRewardCondition(String extraData) {

		// Null, empty or the literal text "null" give an empty string. So does JSON without a
		// RewardCondition key, and any parse failure, which is printed and then also returns
		// empty.
		try {
			if (extraData != null && extraData.length() > 0) {
				if (extraData.equalsIgnoreCase("null"))
					return "";

				JSONObject extra = new JSONObject(extraData);
				if (extra.has("RewardCondition"))
					return extra.getString("RewardCondition");
				else
					return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Same as styleText except that the size is scaled by heightScale instead of textScale: 32
	 * with heightScale 1.25 gives 40 px. The last flag sets fake-bold.
	 */
	private void applyTextStyle(TextView target, String text, int textSize, int maxWidth, int color, Typeface typeFace, int style, boolean single, TextUtils.TruncateAt ellipsize, boolean bold){
		target.setText(text);
		target.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize * heightScale));
		if(maxWidth != 0){
			target.setMaxWidth(maxWidth);
		}
		target.setTextColor(color);
		if(typeFace == null){
			target.setTypeface(Typeface.DEFAULT, style);
		}else{
			target.setTypeface(typeFace, style);
		}
		target.setSingleLine(single);
		target.setEllipsize(ellipsize);
		if(bold){
			target.setPaintFlags(target.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so a list with no items renders no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; callers read entries from items directly instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Binds a CampaignInfo row, or hands CampaignSummary entries to getSummaryView. A new row is
	 * built only when convertView is null; otherwise the recycled row's holder is reused and every
	 * field below is rewritten.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (items.get(position) instanceof CampaignSummary)
			return getSummaryView(position, convertView, parent);

		CampaignInfo ci = (CampaignInfo) items.get(position);

		String thumbnail = ci.getThumbnailUrl();
		String campaignTitle = ci.getTitle();
		String reward = ci.getReward();
		int bannerType = ci.getBannerType();
		String campaignKey = ci.getCampaignKey();

		String rewardCondition = getRewardCondition(ci.getExtraData());

		// True only when there is exactly one reward item. That selects the unprefixed, multi-line
		// reward badge below.
		boolean shortFormat = ci.getRewardItems() != null && ci.getRewardItems().size() == 1;

		ViewHolder holder = null;
		View itemView;
		if (convertView == null) {
			holder = new ViewHolder(this);

			// Rows are built with list LayoutParams because they sit in the adapter's list.
			itemView = ListItemView.create(this.context, this.isLandscape, true);
			
			// Each lookup id matches the one ListItemView assigned. For example, 0 is the content
			// bar, 7 the reward text and 8 the completed overlay.
			holder.contentLayout = (LinearLayout) itemView
					.findViewById(0);
			holder.thumbnail = (ImageView) itemView
					.findViewById(1);
			holder.playIcon = (ImageView) itemView
					.findViewById(2);

			holder.textContainer = (LinearLayout) itemView
					.findViewById(3);
			holder.titleView = (TextView) itemView
					.findViewById(4);
			holder.subtitleView = (TextView) itemView
					.findViewById(5);
			holder.rewardContainer = (LinearLayout) itemView
					.findViewById(6);
			holder.rewardView = (TextView) itemView
					.findViewById(7);

			holder.completedOverlay = (LinearLayout) itemView
					.findViewById(8);

			holder.view = itemView;
			// Recorded only when the row is built and not updated on reuse.
			holder.position = position;

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

			itemView = convertView;
		}

		// Grey out the item if the participant had already completed it.
		boolean completed = false;
		// Reads the completeFlag file that SharedPreferenceHelper.setCompleteFlag writes, keyed by
		// campaign key. Both branches set visibility, so a recycled row never keeps another
		// campaign's overlay.
		if (context.getSharedPreferences("completeFlag",
				Context.MODE_PRIVATE).getBoolean(campaignKey, false)) {
			completed = true;

			holder.completedOverlay
					.setBackgroundColor(Color.parseColor("#b3d9d9d9"));

			holder.completedOverlay.setVisibility(View.VISIBLE);
		} else {
			holder.completedOverlay.setVisibility(View.GONE);
		}

		// These backgrounds are reset on every bind so that recycled rows look the same as new
		// ones.
		holder.textContainer.setBackgroundColor(android.graphics.Color
				.parseColor("#00000000"));

		holder.contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));// 배경

		// The title is single-line, ellipsized at the end, fake-bold, and 32 base units scaled by
		// heightScale.
		applyTextStyle(holder.titleView, campaignTitle, 32, 0, Color.parseColor(textColor), null, 0, true, TextUtils.TruncateAt.END, true);
		applyTextStyle(holder.subtitleView, rewardCondition, 24, 0, Color
				.parseColor("#444848"), null, 0, true, TextUtils.TruncateAt.END, false);

		// Banner type 16 shows the play icon over the thumbnail. The icon bitmap is loaded from
		// assets again on every such bind.
		if (bannerType == 16) {
			holder.playIcon.setVisibility(View.VISIBLE);
			Bitmap playImage = AssetBitmapLoader.loadBitmap(context, "igaworks/adpopcorn/res/ic_play.png");
			holder.playIcon.setImageBitmap(playImage);
		} else {
			holder.playIcon.setVisibility(View.GONE);
		}

		String participated = "";
		boolean isParticipated = false;
		// Only banner types 7, 9, 23, 4 and 3 read the participateFlag file. The first three show
		// the video participated text and the last two the general participated text, and all
		// other types count as not participated.
		if (bannerType == 7 || bannerType == 9 || bannerType == 23) {
			isParticipated = context.getSharedPreferences("participateFlag",
					Context.MODE_PRIVATE).getBoolean(campaignKey, false);

			participated = isParticipated ? campaignSettings.videoParticipatedText : "";
		} else {
			if (bannerType == 4) {
				isParticipated = context.getSharedPreferences(
						"participateFlag", Context.MODE_PRIVATE).getBoolean(
						campaignKey, false);

				participated = isParticipated ? campaignSettings.participatedText : "";
			} else if (bannerType == 3) {
				isParticipated = context.getSharedPreferences(
						"participateFlag", Context.MODE_PRIVATE).getBoolean(
						campaignKey, false);

				participated = isParticipated ? campaignSettings.participatedText : "";
			} else {
				participated = "";
			}
		}

		// The badge state is chosen by precedence. A participated but not completed campaign shows
		// the participated text in a check-coloured frame. An empty reward shows no text and no
		// frame. Otherwise the reward amount is shown in a reward-coloured frame.
		if (isParticipated && completed == false) {
			applyTextStyle(holder.rewardView,
					" " + participated + " ", 26, 0, Color
					.parseColor(rewardCheckColor), null, 0, false, TextUtils.TruncateAt.END, true);
			holder.rewardView.setBackgroundDrawable(checkDrawable);
		} else if (reward == null || reward.length() == 0) {
			applyTextStyle(holder.rewardView, "", 24, 0, Color
					.parseColor(rewardColor), null, 0, true, TextUtils.TruncateAt.END, true);
			holder.rewardView.setBackgroundDrawable(null);
		} else {
			if (!shortFormat) {
				// The prefix is added before the length checks below, so it counts toward the
				// shrink thresholds.
				reward = campaignSettings.rewardPrefix + reward;

				applyTextStyle(holder.rewardView, 
						reward, 24, 0, Color.parseColor(rewardColor), null, 0, true, TextUtils.TruncateAt.END, true);

				// The text is shrunk by length. With 9 or more characters it is set to 20 base
				// units, and with exactly 8 to 22; shorter text keeps 24. For example, a
				// 10-character prefixed reward becomes 20 times heightScale px.
				if (reward != null && reward.length() >= 9) {
					holder.rewardView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							(int) (20 * ActivityUtil.getHeightScale()));
				} else if (reward != null && reward.length() > 7) {
					holder.rewardView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							(int) (22 * ActivityUtil.getHeightScale()));
				}
			} else {
				// The single-item form allows wrapping and starts at 26. It shrinks to 20 at 9 or
				// more characters and to 24 at exactly 8.
				applyTextStyle(holder.rewardView, reward, 26, 0, Color
						.parseColor(this.rewardColor), null, 0, false, TextUtils.TruncateAt.END, true);

				if (reward != null && reward.length() >= 9) {
					holder.rewardView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							(int) (20 * heightScale));
				} else if (reward != null && reward.length() > 7) {
					holder.rewardView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							(int) (24 * heightScale));
				}

			}

			holder.rewardView.setBackgroundDrawable(rewardDrawable);
		}

		// The URL is stored as the thumbnail's tag before loading starts, as part of the call to
		// ImageLoader2.
		holder.thumbnail.setTag(thumbnail);
		
		// The image is requested at the same 128-unit square, scaled by width, that ListItemView
		// gave the thumbnail.
		ImageLoader2.loadImage(thumbnail, holder.thumbnail, (int) (128 * widthScale),
				(int) (128 * widthScale), false);
		
		// A reference is added on every call, including rebinds of recycled rows, so one row can
		// appear several times in viewRefs.
		viewRefs.add(new WeakReference(itemView));

		return itemView;
	}

	/**
	 * Binds one CampaignSummary row, building it with OfferItemView2 and RewardViewHolder on first
	 * use. The order of the steps matters. Backgrounds and animations are cleared first, then the
	 * next step blinks, then completed and closed states colour the cells, and the slash tile goes
	 * on empty cells last. So an empty cell always ends up slashed, whatever was set before.
	 */
	private View getSummaryView(int position, View convertView, ViewGroup parent) {
		CampaignSummary campaign = (CampaignSummary) this.items.get(position);
		RewardViewHolder holder;
		View view;
		
		if (convertView == null) {
			view = OfferItemView2.create(this.context, this.compactMode);
			holder = new RewardViewHolder(this, view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (RewardViewHolder) view.getTag();
		}
		
		String mediaKey = campaign.getImageUrl();
		String title = campaign.getTitle();
		String currencyUnit = campaign.getCurrencyUnit();
		String pointName = campaign.getPointName();
		// The odd local names stand for counts. reward and reward2 are the step counts of the
		// reward and point tracks, and reward3 and reward4 are their completed step counts.
		int reward = campaign.getRewardStepCount();
		int reward2 = campaign.getPointStepCount();
		int reward3 = campaign.getCompletedRewardSteps();
		int reward4 = campaign.getCompletedPointSteps();
		String point = campaign.getCampaignKey();
		String pointName2 = campaign.getBonusValue();
		String pointName3 = campaign.getTotalValue();
		
		// A completed campaign always shows the overlay message, with 30 units of vertical padding
		// scaled by textScale.
		if(campaign.isCompleted()) {
			holder.overlayLayout.setVisibility(View.VISIBLE);
			holder.overlayLayout.setBackgroundColor(Color.parseColor("#99000000"));
			styleText(holder.overlayText, campaignSettings.overlayMessage, 40, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, false, TextUtils.TruncateAt.END, false);
			
			holder.overlayText.setBackgroundDrawable(premiumOverlay);
			holder.overlayText.setPadding(0, (int) (30 * textScale), 0, (int) (30 * textScale));
		}
		else {
			if(campaign.hasOverlay()) {
				// A campaign that has an overlay hides it once either track is active or has any
				// completed step. Only a campaign with no progress on either track shows the
				// message, here with 40 units of padding.
				if(campaign.isRewardActive() || campaign.getCompletedRewardSteps() != 0 || campaign.isPointActive() || campaign.getCompletedPointSteps() != 0) {
					holder.overlayLayout.setVisibility(View.GONE);
				} else {
					holder.overlayLayout.setVisibility(View.VISIBLE);
					holder.overlayLayout.setBackgroundColor(Color.parseColor("#99000000"));
					styleText(holder.overlayText, campaignSettings.overlayMessage, 40, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, false, TextUtils.TruncateAt.END, false);
					holder.overlayText.setBackgroundDrawable(premiumOverlay);
					holder.overlayText.setPadding(0, (int) (40 * textScale), 0, (int) (40 * textScale));
				}
			}
			else {
				holder.overlayLayout.setVisibility(View.GONE);
			}
		}

		// Reset animation
		holder.rewardStepCell1.setBackgroundDrawable(null);
		holder.rewardStepCell1.clearAnimation();
		holder.rewardStepCell2.setBackgroundDrawable(null);
		holder.rewardStepCell2.clearAnimation();
		holder.rewardStepCell3.setBackgroundDrawable(null);
		holder.rewardStepCell3.clearAnimation();
		holder.rewardStepCell4.setBackgroundDrawable(null);
		holder.rewardStepCell4.clearAnimation();
		holder.rewardStepCell5.setBackgroundDrawable(null);
		holder.rewardStepCell5.clearAnimation();
		holder.rewardStepCell6.setBackgroundDrawable(null);
		holder.rewardStepCell6.clearAnimation();
		holder.pointStepCell1.setBackgroundDrawable(null);
		holder.pointStepCell1.clearAnimation();
		holder.pointStepCell2.setBackgroundDrawable(null);
		holder.pointStepCell2.clearAnimation();
		holder.pointStepCell3.setBackgroundDrawable(null);
		holder.pointStepCell3.clearAnimation();
		holder.pointStepCell4.setBackgroundDrawable(null);
		holder.pointStepCell4.clearAnimation();
		holder.pointStepCell5.setBackgroundDrawable(null);
		holder.pointStepCell5.clearAnimation();
		holder.pointStepCell6.setBackgroundDrawable(null);
		holder.pointStepCell6.clearAnimation();
		
		// Start animation
		if (campaign.isRewardActive()) {
			// The blinking cell is the one after the completed steps. For example, 2 completed
			// reward steps make cell 3 blink.
			startBlink(true, holder, campaign.getCompletedRewardSteps() + 1);
		}
		if (campaign.isPointActive()) {
			startBlink(false, holder, campaign.getCompletedPointSteps() + 1);
		}
		
		// One slot per step cell, plus reward07 and point07, which hold the value of the next
		// uncompleted step. All start empty, so missing steps read as empty.
		String reward01 = "";
		String reward02 = "";
		String reward03 = "";
		String reward04 = "";
		String reward05 = "";
		String reward06 = "";
		String reward07 = "";
		
		String point01 = "";
		String point02 = "";
		String point03 = "";
		String point04 = "";
		String point05 = "";
		String point06 = "";
		String point07 = "";
		
		boolean isReward = false;
		boolean isPoint = false;
		
		// The step string is parsed only when the step count is positive. Otherwise isReward stays
		// false and the whole reward section is hidden below.
		if(reward > 0) {
			String rewardList = campaign.getRewardSteps();
            // A comma-separated list such as "100,200,300" fills reward01 to reward03 and leaves
            // reward04 to reward06 empty. An empty string splits into one empty value, so cell 1
            // gets the slash tile.
            String[] array = rewardList.split(",");
            // Entries after the sixth are not shown in a cell, though they can still be chosen as
            // the next step value.
            for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                	reward01 = array[i];
                } else if (i == 1) {
                	reward02 = array[i];
                } else if (i == 2) {
                	reward03 = array[i];
                } else if (i == 3) {
                	reward04 = array[i];
                } else if (i == 4) {
                	reward05 = array[i];
                } else if (i == 5) {
                	reward06 = array[i];
                }
                
                // The next-step value is worked out again on each pass, with the same result each
                // time. For "100,200,300" with reward3 = 1 it is "200". With reward3 = 3, or when
                // the track is closed, it is empty, which greys out the track below.
                if (!campaign.isRewardClosed()) {
                	if (reward3 == array.length) {
                		reward07 = "";
                	} else {
                		if (array.length > reward3) {
                			reward07 = array[reward3];
                		}
                	}
                } else {
                	reward07 = "";
                }
            }
            
            isReward = true;
		} else {
			isReward = false;
		}
		
		// The point track is parsed the same way, from getPointSteps and reward4.
		if(reward2 > 0) {
			String pointList = campaign.getPointSteps();
			String[] array = pointList.split(",");
			for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                	point01 = array[i];
                } else if (i == 1) {
                	point02 = array[i];
                } else if (i == 2) {
                	point03 = array[i];
                } else if (i == 3) {
                	point04 = array[i];
                } else if (i == 4) {
                	point05 = array[i];
                } else if (i == 5) {
                	point06 = array[i];
                }
                
                if (!campaign.isPointClosed()) {
                	if (reward4 == array.length) {
                		point07 = "";
                	} else {
                		if (array.length > reward4) {
                			point07 = array[reward4];
                		}
                	}
                } else {
                	point07 = "";
                }

			}
			isPoint = true;
		} else {
			isPoint = false;
		}
		
		// Passing 0x00 gives a fully transparent content layout.
		holder.contentLayout.setBackgroundColor(0x00);

		holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		// The click listener gets the adapter position from this tag, because the same listener
		// object is shared by every row.
		holder.itemLayout.setTag(Integer.valueOf(position));
		holder.itemLayout.setOnClickListener(this.clickListener);
		
		holder.iconImage.setTag(mediaKey);
		// The icon is requested at 128 units scaled by screen density, not by the width scale used
		// in CampaignInfo rows.
		ImageLoader2.loadImage(mediaKey, holder.iconImage, (int)(128 * density), (int)(128 * density), false);
		
		styleText(holder.titleText, title, 32, 0, Color.parseColor(this.textColorHex), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
		// The amount and point name are joined before formatting, so the format string receives
		// one text argument. For example, amount 500 with point name "P" passes "500P".
		styleText(holder.rewardDescText, String.format(campaignSettings.rewardAmountFormat, campaign.getRewardAmount()+pointName), 24, 0, Color.parseColor("#444848"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.rewardInfoText, campaignSettings.rewardPrefix+currencyUnit+pointName+campaignSettings.rewardSuffix, 24, 0, Color.parseColor("#eb4f23"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		// The action button shows the earned amount when the campaign is completed. Campaign type
		// 19 shows participated or participate depending on the participateFlag entry for its key.
		// Any other type shows the generic action label.
		if(campaign.isCompleted()) {
			styleText(holder.actionButton, campaign.getRewardAmount()+pointName, 24, 0, Color.parseColor("#eb4f23"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
		}
		else {
			if(campaign.getCampaignType() == 19) {
				SharedPreferences participateFlagPref = context.getSharedPreferences("participateFlag", Activity.MODE_PRIVATE);
				if (participateFlagPref.getBoolean(point, false)) {
					styleText(holder.actionButton, campaignSettings.participatedLabel, 24, 0, Color.parseColor("#eb4f23"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
				} else {
					styleText(holder.actionButton, campaignSettings.participateLabel, 24, 0, Color.parseColor("#eb4f23"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
				}
			} else {
				styleText(holder.actionButton, campaignSettings.actionLabel, 24, 0, Color.parseColor("#eb4f23"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
			}
		}
		holder.actionButton.setBackgroundDrawable(this.rewardBorder);
		
		styleText(holder.summaryTitleText, campaignSettings.summaryTitle, 26, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
		styleText(holder.summaryUnitText, "("+pointName+")", 22, 0, Color.parseColor("#666666"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		
		styleText(holder.bonusLabelText, campaignSettings.bonusLabel, 24, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
				
		// An empty bonus shows "0", and any other value gets a plus sign, so "50" becomes "+50".
		// An empty total shows "0" without a sign.
		if(pointName2 == null || pointName2.length() == 0) pointName2 = "0";
		else pointName2 = "+"+pointName2;
		if(pointName3 == null || pointName3.length() == 0) pointName3 = "0";
		styleText(holder.bonusValueText, pointName2, 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		
		styleText(holder.totalLabelText, campaignSettings.totalLabel, 24, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		
		styleText(holder.totalValueText, pointName3, 30, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		
		styleText(holder.rewardTitleText, campaignSettings.rewardTitle, 26, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
		styleText(holder.rewardUnitText, "("+pointName+")", 22, 0, Color.parseColor("#666666"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		
		styleText(holder.pointTitleText, campaignSettings.pointTitle, 26, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
		styleText(holder.pointUnitText, "("+pointName+")", 22, 0, Color.parseColor("#666666"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		
		// The display count is passed as the one argument of the campaign's count format.
		styleText(holder.countText, String.format(campaignSettings.countFormat, campaign.getDisplayCount()), 22, 0, Color.parseColor("#5e656f"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.noticeText, campaignSettings.noticeMessage, 22, 0, Color.parseColor("#5e656f"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.warningText, campaignSettings.warningMessage, 22, 0, Color.parseColor("#d11817"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		
		// Reward
		styleText(holder.rewardStepLabel1, campaignSettings.stepLabel1, 24, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.rewardStepLabel2, campaignSettings.stepLabel2,  24, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.rewardStepLabel3, campaignSettings.stepLabel3, 24, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.rewardStepLabel4, campaignSettings.stepLabel4, 24, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.rewardStepLabel5, campaignSettings.stepLabel5, 24, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.rewardStepLabel6, campaignSettings.stepLabel6, 24, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);

		// Reward Value
		if (reward01 != null && reward01.length() > 0) {
			styleText(holder.rewardStepValue1, reward01+"", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		} else {
			styleText(holder.rewardStepValue1, "", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		}
		
		if (reward02 != null && reward02.length() > 0) {
			styleText(holder.rewardStepValue2, reward02+"", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		} else {
			styleText(holder.rewardStepValue2, "", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		}
		
		if (reward03 != null && reward03.length() > 0) {
			styleText(holder.rewardStepValue3, reward03+"", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		} else {
			styleText(holder.rewardStepValue3, "", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		}
		
		if (reward04 != null && reward04.length() > 0) {
			styleText(holder.rewardStepValue4, reward04+"", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		} else {
			styleText(holder.rewardStepValue4, "", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		}
		
		if (reward05 != null && reward05.length() > 0) {
			styleText(holder.rewardStepValue5, reward05+"", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		} else {
			styleText(holder.rewardStepValue5, "", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		}
		
		if (reward06 != null && reward06.length() > 0) {
			styleText(holder.rewardStepValue6, reward06+"", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		} else {
			styleText(holder.rewardStepValue6, "", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		}
		
		// Every cell is reset to show its value and hide its icon, because a recycled row may
		// still show icons from an earlier campaign.
		holder.rewardStepValue1.setVisibility(View.VISIBLE);
		holder.rewardStepIcon1.setVisibility(View.GONE);
		
		holder.rewardStepValue2.setVisibility(View.VISIBLE);
		holder.rewardStepIcon2.setVisibility(View.GONE);
		
		holder.rewardStepValue3.setVisibility(View.VISIBLE);
		holder.rewardStepIcon3.setVisibility(View.GONE);
		
		holder.rewardStepValue4.setVisibility(View.VISIBLE);
		holder.rewardStepIcon4.setVisibility(View.GONE);
		
		holder.rewardStepValue5.setVisibility(View.VISIBLE);
		holder.rewardStepIcon5.setVisibility(View.GONE);
		
		holder.rewardStepValue6.setVisibility(View.VISIBLE);
		holder.rewardStepIcon6.setVisibility(View.GONE);
		
		// This only picks each icon's bitmap; all icons are still hidden at this point. The blocks
		// below show them and may swap the bitmap again.
		if (campaign.isRewardClosed()) {
			holder.rewardStepIcon1.setImageBitmap(nonPaymentBitmap);
			holder.rewardStepIcon2.setImageBitmap(nonPaymentBitmap);
			holder.rewardStepIcon3.setImageBitmap(nonPaymentBitmap);
			holder.rewardStepIcon4.setImageBitmap(nonPaymentBitmap);
			holder.rewardStepIcon5.setImageBitmap(nonPaymentBitmap);
			holder.rewardStepIcon6.setImageBitmap(nonPaymentBitmap);
		} else {
			holder.rewardStepIcon1.setImageBitmap(paymentBitmap02);
			holder.rewardStepIcon2.setImageBitmap(paymentBitmap02);
			holder.rewardStepIcon3.setImageBitmap(paymentBitmap02);
			holder.rewardStepIcon4.setImageBitmap(paymentBitmap02);
			holder.rewardStepIcon5.setImageBitmap(paymentBitmap02);
			holder.rewardStepIcon6.setImageBitmap(paymentBitmap02);
		}
			
		// Each completed step greys its label, swaps its value for the paid icon and tints its
		// cell. So reward3 = 2 marks cells 1 and 2 and leaves cells 3 to 6 as they are.
		if (reward3 >= 1) {
			holder.rewardStepLabel1.setTextColor(Color.parseColor("#9ca0a7"));
			holder.rewardStepValue1.setVisibility(View.GONE);
			holder.rewardStepIcon1.setVisibility(View.VISIBLE);
			holder.rewardStepIcon1.setImageBitmap(paymentBitmap02);
			holder.rewardStepCell1.setBackgroundColor(Color.parseColor("#26398de3"));
		}
		
		if (reward3 >= 2) {
			holder.rewardStepLabel2.setTextColor(Color.parseColor("#9ca0a7"));
			holder.rewardStepValue2.setVisibility(View.GONE);
			holder.rewardStepIcon2.setVisibility(View.VISIBLE);
			holder.rewardStepIcon2.setImageBitmap(paymentBitmap02);
			holder.rewardStepCell2.setBackgroundColor(Color.parseColor("#26398de3"));
		}
		
		if (reward3 >= 3) {
			holder.rewardStepLabel3.setTextColor(Color.parseColor("#9ca0a7"));
			holder.rewardStepValue3.setVisibility(View.GONE);
			holder.rewardStepIcon3.setVisibility(View.VISIBLE);
			holder.rewardStepIcon3.setImageBitmap(paymentBitmap02);
			holder.rewardStepCell3.setBackgroundColor(Color.parseColor("#26398de3"));
		}
		
		if (reward3 >= 4) {
			holder.rewardStepLabel4.setTextColor(Color.parseColor("#9ca0a7"));
			holder.rewardStepValue4.setVisibility(View.GONE);
			holder.rewardStepIcon4.setVisibility(View.VISIBLE);
			holder.rewardStepIcon4.setImageBitmap(paymentBitmap02);
			holder.rewardStepCell4.setBackgroundColor(Color.parseColor("#26398de3"));
		}
		
		if (reward3 >= 5) {
			holder.rewardStepLabel5.setTextColor(Color.parseColor("#9ca0a7"));
			holder.rewardStepValue5.setVisibility(View.GONE);
			holder.rewardStepIcon5.setVisibility(View.VISIBLE);
			holder.rewardStepIcon5.setImageBitmap(paymentBitmap02);
			holder.rewardStepCell5.setBackgroundColor(Color.parseColor("#26398de3"));
		}
		
		if (reward3 >= 6) {
			holder.rewardStepLabel6.setTextColor(Color.parseColor("#9ca0a7"));
			holder.rewardStepValue6.setVisibility(View.GONE);
			holder.rewardStepIcon6.setVisibility(View.VISIBLE);
			holder.rewardStepIcon6.setImageBitmap(paymentBitmap02);
			holder.rewardStepCell6.setBackgroundColor(Color.parseColor("#26398de3"));
		}
		
		// On a closed track every label is greyed out. Each uncompleted cell that has a value
		// shows the unpaid icon, while cells with no value are left for the slash step below.
		if (campaign.isRewardClosed()) {
			holder.rewardStepLabel1.setTextColor(Color.parseColor("#9ca0a7"));
			holder.rewardStepLabel2.setTextColor(Color.parseColor("#9ca0a7"));
			holder.rewardStepLabel3.setTextColor(Color.parseColor("#9ca0a7"));
			holder.rewardStepLabel4.setTextColor(Color.parseColor("#9ca0a7"));
			holder.rewardStepLabel5.setTextColor(Color.parseColor("#9ca0a7"));
			holder.rewardStepLabel6.setTextColor(Color.parseColor("#9ca0a7"));
			
			if (reward01 != null && reward01.length() > 0 && reward3 < 1) {
				holder.rewardStepValue1.setVisibility(View.GONE);
				holder.rewardStepIcon1.setVisibility(View.VISIBLE);
				holder.rewardStepIcon1.setImageBitmap(nonPaymentBitmap);
				holder.rewardStepCell1.setBackgroundColor(Color.parseColor("#26398de3"));
			}
			
			if (reward02 != null && reward02.length() > 0 && reward3 < 2) {
				holder.rewardStepValue2.setVisibility(View.GONE);
				holder.rewardStepIcon2.setVisibility(View.VISIBLE);
				holder.rewardStepIcon2.setImageBitmap(nonPaymentBitmap);
				holder.rewardStepCell2.setBackgroundColor(Color.parseColor("#26398de3"));
			}
			
			if (reward03 != null && reward03.length() > 0 && reward3 < 3) {
				holder.rewardStepValue3.setVisibility(View.GONE);
				holder.rewardStepIcon3.setVisibility(View.VISIBLE);
				holder.rewardStepIcon3.setImageBitmap(nonPaymentBitmap);
				holder.rewardStepCell3.setBackgroundColor(Color.parseColor("#26398de3"));
			}
			
			if (reward04 != null && reward04.length() > 0 && reward3 < 4) {
				holder.rewardStepValue4.setVisibility(View.GONE);
				holder.rewardStepIcon4.setVisibility(View.VISIBLE);
				holder.rewardStepIcon4.setImageBitmap(nonPaymentBitmap);
				holder.rewardStepCell4.setBackgroundColor(Color.parseColor("#26398de3"));
			}
			
			if (reward05 != null && reward05.length() > 0 && reward3 < 5) {
				holder.rewardStepValue5.setVisibility(View.GONE);
				holder.rewardStepIcon5.setVisibility(View.VISIBLE);
				holder.rewardStepIcon5.setImageBitmap(nonPaymentBitmap);
				holder.rewardStepCell5.setBackgroundColor(Color.parseColor("#26398de3"));
			}
			
			if (reward06 != null && reward06.length() > 0 && reward3 < 6) {
				holder.rewardStepValue6.setVisibility(View.GONE);
				holder.rewardStepIcon6.setVisibility(View.VISIBLE);
				holder.rewardStepIcon6.setImageBitmap(nonPaymentBitmap);
				holder.rewardStepCell6.setBackgroundColor(Color.parseColor("#26398de3"));
			}
			
		} else {
			// An open track with no next-step value, for example when every listed step is
			// completed, greys all labels. It also marks every cell past the completed count as
			// unpaid, including cells with no value, and those are slashed afterwards.
			if (reward07 == null || reward07.length() < 1) {
				holder.rewardStepLabel1.setTextColor(Color.parseColor("#9ca0a7"));
				holder.rewardStepLabel2.setTextColor(Color.parseColor("#9ca0a7"));
				holder.rewardStepLabel3.setTextColor(Color.parseColor("#9ca0a7"));
				holder.rewardStepLabel4.setTextColor(Color.parseColor("#9ca0a7"));
				holder.rewardStepLabel5.setTextColor(Color.parseColor("#9ca0a7"));
				holder.rewardStepLabel6.setTextColor(Color.parseColor("#9ca0a7"));
				
				
				if (reward3 < 1) {
					holder.rewardStepValue1.setVisibility(View.GONE);
					holder.rewardStepIcon1.setVisibility(View.VISIBLE);
					holder.rewardStepIcon1.setImageBitmap(nonPaymentBitmap);
					holder.rewardStepCell1.setBackgroundColor(Color.parseColor("#26398de3"));
				}
				
				if (reward3 < 2) {
					holder.rewardStepValue2.setVisibility(View.GONE);
					holder.rewardStepIcon2.setVisibility(View.VISIBLE);
					holder.rewardStepIcon2.setImageBitmap(nonPaymentBitmap);
					holder.rewardStepCell2.setBackgroundColor(Color.parseColor("#26398de3"));
				}
				
				if (reward3 < 3) {
					holder.rewardStepValue3.setVisibility(View.GONE);
					holder.rewardStepIcon3.setVisibility(View.VISIBLE);
					holder.rewardStepIcon3.setImageBitmap(nonPaymentBitmap);
					holder.rewardStepCell3.setBackgroundColor(Color.parseColor("#26398de3"));
				}
				
				if (reward3 < 4) {
					holder.rewardStepValue4.setVisibility(View.GONE);
					holder.rewardStepIcon4.setVisibility(View.VISIBLE);
					holder.rewardStepIcon4.setImageBitmap(nonPaymentBitmap);
					holder.rewardStepCell4.setBackgroundColor(Color.parseColor("#26398de3"));
				}
				
				if (reward3 < 5) {
					holder.rewardStepValue5.setVisibility(View.GONE);
					holder.rewardStepIcon5.setVisibility(View.VISIBLE);
					holder.rewardStepIcon5.setImageBitmap(nonPaymentBitmap);
					holder.rewardStepCell5.setBackgroundColor(Color.parseColor("#26398de3"));
				}
				
				if (reward3 < 6) {
					holder.rewardStepValue6.setVisibility(View.GONE);
					holder.rewardStepIcon6.setVisibility(View.VISIBLE);
					holder.rewardStepIcon6.setImageBitmap(nonPaymentBitmap);
					holder.rewardStepCell6.setBackgroundColor(Color.parseColor("#26398de3"));
				}
				
			}
		}
		
		
		// This runs last, so an empty step value always gets the slash tile, replacing any blink
		// or completion background on that cell.
		if (reward01 == null || reward01.length() < 1) {
			holder.rewardStepCell1.setBackgroundDrawable(slashDrawable);
		}
		
		if (reward02 == null || reward02.length() < 1) {
			holder.rewardStepCell2.setBackgroundDrawable(slashDrawable);
		}
		
		if (reward03 == null || reward03.length() < 1) {
			holder.rewardStepCell3.setBackgroundDrawable(slashDrawable);
		}
		
		if (reward04 == null || reward04.length() < 1) {
			holder.rewardStepCell4.setBackgroundDrawable(slashDrawable);
		}
		
		if (reward05 == null || reward05.length() < 1) {
			holder.rewardStepCell5.setBackgroundDrawable(slashDrawable);
		}
		
		if (reward06 == null || reward06.length() < 1) {
			holder.rewardStepCell6.setBackgroundDrawable(slashDrawable);
		}
		
		
		// Point
		styleText(holder.pointStepLabel1, campaignSettings.stepLabel1, 24, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.pointStepLabel2, campaignSettings.stepLabel2, 24, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.pointStepLabel3, campaignSettings.stepLabel3, 24, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.pointStepLabel4, campaignSettings.stepLabel4, 24, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.pointStepLabel5, campaignSettings.stepLabel5, 24, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		styleText(holder.pointStepLabel6, campaignSettings.stepLabel6, 24, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		
		// Point Value
		if (point01 != null && point01.length() > 0) {
			styleText(holder.pointStepValue1, point01+"", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		} else {
			styleText(holder.pointStepValue1, "", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		}
		
		if (point02 != null && point02.length() > 0) {
			styleText(holder.pointStepValue2, point02+"", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		} else {
			styleText(holder.pointStepValue2, "", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		}
		
		if (point03 != null && point03.length() > 0) {
			styleText(holder.pointStepValue3, point03+"", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		} else {
			styleText(holder.pointStepValue3, "", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		}
		
		if (point04 != null && point04.length() > 0) {
			styleText(holder.pointStepValue4, point04+"", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		} else {
			styleText(holder.pointStepValue4, "", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		}
		
		if (point05 != null && point05.length() > 0) {
			styleText(holder.pointStepValue5, point05+"", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		} else {
			styleText(holder.pointStepValue5, "", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		}
		
		if (point06 != null && point06.length() > 0) {
			styleText(holder.pointStepValue6, point06+"", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		} else {
			styleText(holder.pointStepValue6, "", 24, 0, Color.parseColor("#fe5a59"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		}
		
		holder.pointStepValue1.setVisibility(View.VISIBLE);
		holder.pointStepIcon1.setVisibility(View.GONE);
		
		holder.pointStepValue2.setVisibility(View.VISIBLE);
		holder.pointStepIcon2.setVisibility(View.GONE);
		
		holder.pointStepValue3.setVisibility(View.VISIBLE);
		holder.pointStepIcon3.setVisibility(View.GONE);
		
		holder.pointStepValue4.setVisibility(View.VISIBLE);
		holder.pointStepIcon4.setVisibility(View.GONE);
		
		holder.pointStepValue5.setVisibility(View.VISIBLE);
		holder.pointStepIcon5.setVisibility(View.GONE);
		
		holder.pointStepValue6.setVisibility(View.VISIBLE);
		holder.pointStepIcon6.setVisibility(View.GONE);
		
		if (campaign.isPointClosed()) {
			holder.pointStepIcon1.setImageBitmap(nonPaymentBitmap);
			holder.pointStepIcon2.setImageBitmap(nonPaymentBitmap);
			holder.pointStepIcon3.setImageBitmap(nonPaymentBitmap);
			holder.pointStepIcon4.setImageBitmap(nonPaymentBitmap);
			holder.pointStepIcon5.setImageBitmap(nonPaymentBitmap);
			holder.pointStepIcon6.setImageBitmap(nonPaymentBitmap);
		} else {
			// Completed point steps use paymentBitmap01, while the reward track uses
			// paymentBitmap02.
			holder.pointStepIcon1.setImageBitmap(paymentBitmap01);
			holder.pointStepIcon2.setImageBitmap(paymentBitmap01);
			holder.pointStepIcon3.setImageBitmap(paymentBitmap01);
			holder.pointStepIcon4.setImageBitmap(paymentBitmap01);
			holder.pointStepIcon5.setImageBitmap(paymentBitmap01);
			holder.pointStepIcon6.setImageBitmap(paymentBitmap01);
		}
		
		
		
		if (reward4 >= 1) {
			holder.pointStepLabel1.setTextColor(Color.parseColor("#9ca0a7"));
			holder.pointStepValue1.setVisibility(View.GONE);
			holder.pointStepIcon1.setVisibility(View.VISIBLE);
			holder.pointStepIcon1.setImageBitmap(paymentBitmap01);
			// Completed point cells get their own tint, which differs from the reward track's
			// tint.
			holder.pointStepCell1.setBackgroundColor(Color.parseColor("#2629aa7d"));
		}
		
		if (reward4 >= 2) {
			holder.pointStepLabel2.setTextColor(Color.parseColor("#9ca0a7"));
			holder.pointStepValue2.setVisibility(View.GONE);
			holder.pointStepIcon2.setVisibility(View.VISIBLE);
			holder.pointStepIcon2.setImageBitmap(paymentBitmap01);
			holder.pointStepCell2.setBackgroundColor(Color.parseColor("#2629aa7d"));
		}
		
		if (reward4 >= 3) {
			holder.pointStepLabel3.setTextColor(Color.parseColor("#9ca0a7"));
			holder.pointStepValue3.setVisibility(View.GONE);
			holder.pointStepIcon3.setVisibility(View.VISIBLE);
			holder.pointStepIcon3.setImageBitmap(paymentBitmap01);
			holder.pointStepCell3.setBackgroundColor(Color.parseColor("#2629aa7d"));
		}
		
		if (reward4 >= 4) {
			holder.pointStepLabel4.setTextColor(Color.parseColor("#9ca0a7"));
			holder.pointStepValue4.setVisibility(View.GONE);
			holder.pointStepIcon4.setVisibility(View.VISIBLE);
			holder.pointStepIcon4.setImageBitmap(paymentBitmap01);
			holder.pointStepCell4.setBackgroundColor(Color.parseColor("#2629aa7d"));
		}
		
		if (reward4 >= 5) {
			holder.pointStepLabel5.setTextColor(Color.parseColor("#9ca0a7"));
			holder.pointStepValue5.setVisibility(View.GONE);
			holder.pointStepIcon5.setVisibility(View.VISIBLE);
			holder.pointStepIcon5.setImageBitmap(paymentBitmap01);
			holder.pointStepCell5.setBackgroundColor(Color.parseColor("#2629aa7d"));
		}
		
		if (reward4 >= 6) {
			holder.pointStepLabel6.setTextColor(Color.parseColor("#9ca0a7"));
			holder.pointStepValue6.setVisibility(View.GONE);
			holder.pointStepIcon6.setVisibility(View.VISIBLE);
			holder.pointStepIcon6.setImageBitmap(paymentBitmap01);
			holder.pointStepCell6.setBackgroundColor(Color.parseColor("#2629aa7d"));
		}
		
		// A closed point track is handled like a closed reward track: labels are greyed, and each
		// uncompleted step that has a value shows the unpaid icon on a tinted cell.
		if (campaign.isPointClosed()) {
			holder.pointStepLabel1.setTextColor(Color.parseColor("#9ca0a7"));
			holder.pointStepLabel2.setTextColor(Color.parseColor("#9ca0a7"));
			holder.pointStepLabel3.setTextColor(Color.parseColor("#9ca0a7"));
			holder.pointStepLabel4.setTextColor(Color.parseColor("#9ca0a7"));
			holder.pointStepLabel5.setTextColor(Color.parseColor("#9ca0a7"));
			holder.pointStepLabel6.setTextColor(Color.parseColor("#9ca0a7"));
			if (point01 != null && point01.length() > 0 && reward4 < 1) {
				holder.pointStepValue1.setVisibility(View.GONE);
				holder.pointStepIcon1.setVisibility(View.VISIBLE);
				holder.pointStepIcon1.setImageBitmap(nonPaymentBitmap);
				holder.pointStepCell1.setBackgroundColor(Color.parseColor("#2629aa7d"));
			}
			
			if (point02 != null && point02.length() > 0 && reward4 < 2) {
				holder.pointStepValue2.setVisibility(View.GONE);
				holder.pointStepIcon2.setVisibility(View.VISIBLE);
				holder.pointStepIcon2.setImageBitmap(nonPaymentBitmap);
				holder.pointStepCell2.setBackgroundColor(Color.parseColor("#2629aa7d"));
			}
			
			if (point03 != null && point03.length() > 0 && reward4 < 3) {
				holder.pointStepValue3.setVisibility(View.GONE);
				holder.pointStepIcon3.setVisibility(View.VISIBLE);
				holder.pointStepIcon3.setImageBitmap(nonPaymentBitmap);
				holder.pointStepCell3.setBackgroundColor(Color.parseColor("#2629aa7d"));
			}
			
			if (point04 != null && point04.length() > 0 && reward4 < 4) {
				holder.pointStepValue4.setVisibility(View.GONE);
				holder.pointStepIcon4.setVisibility(View.VISIBLE);
				holder.pointStepIcon4.setImageBitmap(nonPaymentBitmap);
				holder.pointStepCell4.setBackgroundColor(Color.parseColor("#2629aa7d"));
			}
			
			if (point05 != null && point05.length() > 0 && reward4 < 5) {
				holder.pointStepValue5.setVisibility(View.GONE);
				holder.pointStepIcon5.setVisibility(View.VISIBLE);
				holder.pointStepIcon5.setImageBitmap(nonPaymentBitmap);
				holder.pointStepCell5.setBackgroundColor(Color.parseColor("#2629aa7d"));
			}
			
			if (point06 != null && point06.length() > 0 && reward4 < 6) {
				holder.pointStepValue6.setVisibility(View.GONE);
				holder.pointStepIcon6.setVisibility(View.VISIBLE);
				holder.pointStepIcon6.setImageBitmap(nonPaymentBitmap);
				holder.pointStepCell6.setBackgroundColor(Color.parseColor("#2629aa7d"));
			}
		} else {
			// In this case the point track, unlike the reward track, swaps in the unpaid icon
			// without tinting the cell. The cell keeps whatever background it had, either none or
			// the blink.
			if (point07 == null || point07.length() < 1) {
				holder.pointStepLabel1.setTextColor(Color.parseColor("#9ca0a7"));
				holder.pointStepLabel2.setTextColor(Color.parseColor("#9ca0a7"));
				holder.pointStepLabel3.setTextColor(Color.parseColor("#9ca0a7"));
				holder.pointStepLabel4.setTextColor(Color.parseColor("#9ca0a7"));
				holder.pointStepLabel5.setTextColor(Color.parseColor("#9ca0a7"));
				holder.pointStepLabel6.setTextColor(Color.parseColor("#9ca0a7"));
				
				if (reward4 < 1) {
					holder.pointStepValue1.setVisibility(View.GONE);
					holder.pointStepIcon1.setVisibility(View.VISIBLE);
					holder.pointStepIcon1.setImageBitmap(nonPaymentBitmap);
				}
				
				if (reward4 < 2) {
					holder.pointStepValue2.setVisibility(View.GONE);
					holder.pointStepIcon2.setVisibility(View.VISIBLE);
					holder.pointStepIcon2.setImageBitmap(nonPaymentBitmap);
				}
				
				if (reward4 < 3) {
					holder.pointStepValue3.setVisibility(View.GONE);
					holder.pointStepIcon3.setVisibility(View.VISIBLE);
					holder.pointStepIcon3.setImageBitmap(nonPaymentBitmap);
				}
				
				if (reward4 < 4) {
					holder.pointStepValue4.setVisibility(View.GONE);
					holder.pointStepIcon4.setVisibility(View.VISIBLE);
					holder.pointStepIcon4.setImageBitmap(nonPaymentBitmap);
				}
				
				if (reward4 < 5) {
					holder.pointStepValue5.setVisibility(View.GONE);
					holder.pointStepIcon5.setVisibility(View.VISIBLE);
					holder.pointStepIcon5.setImageBitmap(nonPaymentBitmap);
				}
				
				if (reward4 < 6) {
					holder.pointStepValue6.setVisibility(View.GONE);
					holder.pointStepIcon6.setVisibility(View.VISIBLE);
					holder.pointStepIcon6.setImageBitmap(nonPaymentBitmap);
				}
				
			}
		}
		
		// The slash tile goes on last here too, replacing any point cell background when the step
		// value is empty.
		if (point01 == null || point01.length() < 1) {
			holder.pointStepCell1.setBackgroundDrawable(slashDrawable);
		}
		
		if (point02 == null || point02.length() < 1) {
			holder.pointStepCell2.setBackgroundDrawable(slashDrawable);
		}
		
		if (point03 == null || point03.length() < 1) {
			holder.pointStepCell3.setBackgroundDrawable(slashDrawable);
		}
		
		if (point04 == null || point04.length() < 1) {
			holder.pointStepCell4.setBackgroundDrawable(slashDrawable);
		}
		
		if (point05 == null || point05.length() < 1) {
			holder.pointStepCell5.setBackgroundDrawable(slashDrawable);
		}
		
		if (point06 == null || point06.length() < 1) {
			holder.pointStepCell6.setBackgroundDrawable(slashDrawable);
		}
		
		// Show the reward and point sections only when they have steps
		if (isReward) {
			// The flags come from the step counts read above, so a track with zero steps is hidden
			// completely.
			holder.rewardSection.setVisibility(View.VISIBLE);
		} else {
			holder.rewardSection.setVisibility(View.GONE);
		}
		
		if (isPoint) {
			holder.pointSection.setVisibility(View.VISIBLE);
		} else {
			holder.pointSection.setVisibility(View.GONE);
		}
		
		// Keep a weak reference to every row view handed out
		recycledViews.add(new WeakReference(view));
		
		return view;
		
	}


	/**
	 * Releases every row view still referenced in viewRefs through RecycleUtils, clears the list,
	 * and sets it to null. Any exception is swallowed. Summary rows are not included, because they
	 * are kept in recycledViews.
	 */
	public void recycleViews() {
		try {
			if (viewRefs != null) {
				Iterator i = viewRefs.iterator();
				while (i.hasNext()) {
					// A referent that has already been collected gives null here, and it is passed
					// on as it is.
					View v = (View)((WeakReference)i.next()).get();
					RecycleUtils.recursiveRecycle(v);
				}

				viewRefs.clear();
				// After this, getView can no longer record rows, so this is meant to run only once
				// the list is no longer shown.
				viewRefs = null;
			}
		} catch (Exception e) {}
	}
	
}
