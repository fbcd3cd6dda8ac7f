package com.igaworks.adpopcorn.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.list.AssetBitmapLoader;
import com.igaworks.adpopcorn.cores.common.ActivityUtil;
import com.igaworks.adpopcorn.cores.common.Campaign;
import com.igaworks.adpopcorn.cores.common.ImageLoader2;
import com.igaworks.adpopcorn.cores.model.CampaignInfo;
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
 */
public class RewardListAdapter extends BaseAdapter {

	private Context context;
	private List items;
	private Campaign campaignSettings;
	private boolean isLandscape;
	private String rewardColor;
	private String rewardCheckColor;
	private String textColor;

	private GradientDrawable rewardDrawable;
	private GradientDrawable checkDrawable;
	private double widthScale;
	private double heightScale;
	private List viewRefs = new ArrayList();
	
	public RewardListAdapter(Context context, int layoutResourceId, List items,
			Campaign setting, boolean isLandscape) {
		this.context = context;
		this.items = items;
		this.campaignSettings = setting;
		this.isLandscape = isLandscape;

		// A custom theme colour is turned into hex text for Color.parseColor. For example,
		// 0xff112233 becomes "#ff112233". Unset themes use the built-in colours.
		rewardColor = AdPOPcornStyler.themeStyle.rewardThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_REWARD_THEME 
				? "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.rewardThemeColor)
				: "#ffeb4f23";
		rewardCheckColor = AdPOPcornStyler.themeStyle.rewardCheckThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_REWARD_CHECK_THEME 
				? "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.rewardCheckThemeColor)
				: "#ff007aff";
		textColor = AdPOPcornStyler.themeStyle.textThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_TEXT_THEME
				? "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.textThemeColor)
				: "#ff262626";
		
		// Both badge backgrounds are white rounded rectangles and differ only in the colour of
		// their 2px border.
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

		widthScale = ActivityUtil.getWidthScale();
		heightScale = ActivityUtil.getHeightScale();

	}

	/**
	 * This method extracts a campaign condition for participation or completion
	 * from the extra data.
	 */
	private String getRewardCondition(String extraData) {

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
	 * textSize is in design units and is scaled by heightScale into pixels. For example, 32 at a
	 * scale of 1.5 becomes 48px. A maxWidth of 0 means no limit.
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
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are built from items directly in getView, so no item or id is exposed here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CampaignInfo ci = (CampaignInfo) items.get(position);

		String thumbnail = ci.getThumbnailUrl();
		String campaignTitle = ci.getTitle();
		String reward = ci.getReward();
		int bannerType = ci.getBannerType();
		String campaignKey = ci.getCampaignKey();

		String rewardCondition = getRewardCondition(ci.getExtraData());

		// A campaign with exactly one reward item uses the short layout, with no prefix and a
		// larger base size.
		boolean shortFormat = ci.getRewardItems() != null && ci.getRewardItems().size() == 1;

		ViewHolder holder = null;
		View itemView;
		// On a new row, the child views are looked up once and cached in the tag; recycled rows
		// reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder(this);

			itemView = ListItemView.create(this.context, this.isLandscape, true);
			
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
			holder.position = position;

			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

			itemView = convertView;
		}

		// Grey out the item if the participant had already completed it.
		boolean completed = false;
		// The completion flags come from the same "completeFlag" file that
		// SharedPreferenceHelper.setCompleteFlag writes.
		if (context.getSharedPreferences("completeFlag",
				Context.MODE_PRIVATE).getBoolean(campaignKey, false)) {
			completed = true;

			holder.completedOverlay
					.setBackgroundColor(Color.parseColor("#b3d9d9d9"));

			holder.completedOverlay.setVisibility(View.VISIBLE);
		} else {
			holder.completedOverlay.setVisibility(View.GONE);
		}

		holder.textContainer.setBackgroundColor(android.graphics.Color
				.parseColor("#00000000"));

		holder.contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));// 배경

		applyTextStyle(holder.titleView, campaignTitle, 32, 0, Color.parseColor(textColor), null, 0, true, TextUtils.TruncateAt.END, true);
		applyTextStyle(holder.subtitleView, rewardCondition, 24, 0, Color
				.parseColor("#444848"), null, 0, true, TextUtils.TruncateAt.END, false);

		// Banner type 16 shows a play icon over the thumbnail; every other type hides it, because
		// recycled rows may still show it.
		if (bannerType == 16) {
			holder.playIcon.setVisibility(View.VISIBLE);
			Bitmap playImage = AssetBitmapLoader.getBitmapFromAssets(context, "igaworks/adpopcorn/res/ic_play.png");
			holder.playIcon.setImageBitmap(playImage);
		} else {
			holder.playIcon.setVisibility(View.GONE);
		}

		String participated = "";
		boolean isParticipated = false;
		// Types 7, 9 and 23 use the video "participated" text, while types 3 and 4 use the general
		// one. Any other type never counts as participated.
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

		// The participated badge is shown only while the campaign is not yet completed; once
		// completed, the reward text shows again.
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
				reward = campaignSettings.rewardPrefix + reward;

				applyTextStyle(holder.rewardView, 
						reward, 24, 0, Color.parseColor(rewardColor), null, 0, true, TextUtils.TruncateAt.END, true);

				// Longer reward strings get a smaller font to fit the fixed 142-unit badge. Nine
				// or more characters use 20, and eight use 22, or 24 in the short format.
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

		// The URL is stored as the tag on the image view so that the image loader can match the
		// image to the row it was meant for.
		holder.thumbnail.setTag(thumbnail);
		
		ImageLoader2.loadImage(thumbnail, holder.thumbnail, (int) (128 * widthScale),
				(int) (128 * widthScale), false);
		
		// A weak reference is added on every call, including for recycled rows, so the list can
		// hold duplicates until recycleViews runs.
		viewRefs.add(new WeakReference(itemView));

		return itemView;
	}

	/**
	 * After this call viewRefs is null, so a later getView would throw when adding to it; call it
	 * only when the list is torn down. Any error is swallowed.
	 */
	public void recycleViews() {
		try {
			if (viewRefs != null) {
				Iterator i = viewRefs.iterator();
				while (i.hasNext()) {
					// A view that has already been collected yields null here.
					View v = (View)((WeakReference)i.next()).get();
					RecycleUtils.recursiveRecycle(v);
				}

				viewRefs.clear();
				viewRefs = null;
			}
		} catch (Exception e) {}
	}
	
}
