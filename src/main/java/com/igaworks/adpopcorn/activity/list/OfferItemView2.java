package com.igaworks.adpopcorn.activity.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ActivityUtil;

/**
 * Row of the step-reward list (RewardListAdapter's summary rows): the campaign header, a summary
 * line, a reward track and a point track of six step cells each, three note lines, and an overlay
 * over all of it. Each view RewardViewHolder binds carries its field name as tag.
 */
public class OfferItemView2 {

	/**
	 * compact hides the notice and warning lines but still creates them, so RewardViewHolder finds
	 * every tag.
	 */
	public static View create(Context context, boolean compact) {
		// All pixel sizes below are multiplied by this. At scale 1.5 the icon is 192 px square and
		// the padding is 39 px.
		double scale = ActivityUtil.getTextScale();
		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		LinearLayout item = linear(context, "itemLayout", LinearLayout.VERTICAL);
		int pad = (int) (26 * scale);
		// Vertical padding is half the side padding: 26 and 13 px at scale 1.0, truncated to int.
		item.setPadding(pad, pad / 2, pad, pad / 2);

		LinearLayout content = linear(context, "contentLayout", LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		icon.setTag("iconImage");
		icon.setLayoutParams(new LinearLayout.LayoutParams((int) (128 * scale), (int) (128 * scale)));
		content.addView(icon);
		// Containers the holder does not bind get a null tag.
		LinearLayout texts = linear(context, null, LinearLayout.VERTICAL);
		// Zero width with weight 1 gives the texts whatever width the icon and button leave.
		texts.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		texts.setPadding(pad / 2, 0, pad / 2, 0);
		add(context, texts, "titleText", "rewardDescText", "rewardInfoText");
		content.addView(texts);
		// The button is a plain TextView. Its look is left to whoever binds it.
		TextView action = text(context, "actionButton");
		action.setGravity(Gravity.CENTER);
		action.setLayoutParams(new LinearLayout.LayoutParams((int) (142 * scale), (int) (64 * scale)));
		content.addView(action);
		item.addView(content);

		LinearLayout summary = linear(context, null, LinearLayout.HORIZONTAL);
		summary.setBackgroundColor(Color.parseColor("#414141"));
		add(context, summary, "summaryTitleText", "summaryUnitText", "bonusLabelText", "bonusValueText", "totalLabelText", "totalValueText");
		item.addView(summary);

		item.addView(track(context, "reward", scale));
		item.addView(track(context, "point", scale));
		// Every tag must equal a RewardViewHolder field name and be unique in the row, because
		// findViewWithTag returns the first match. Renaming one side breaks the binding.
		add(context, item, "countText", "noticeText", "warningText");
		if (compact) {
			// GONE rather than INVISIBLE, so the hidden lines take no space.
			item.findViewWithTag("noticeText").setVisibility(View.GONE);
			item.findViewWithTag("warningText").setVisibility(View.GONE);
		}
		root.addView(item);

		// Added to the FrameLayout after the item, so it is drawn over it.
		LinearLayout overlay = linear(context, "overlayLayout", LinearLayout.VERTICAL);
		// MATCH_PARENT makes the overlay cover the whole row.
		overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		overlay.setGravity(Gravity.CENTER);
		TextView overlayText = text(context, "overlayText");
		overlayText.setGravity(Gravity.CENTER);
		overlay.addView(overlayText);
		// Hidden until the binder shows it.
		overlay.setVisibility(View.GONE);
		root.addView(overlay);
		return root;
	}

	// "<name>Section": a title line, then six cells "<name>StepCellN" of label, value and icon.
	private static View track(Context context, String name, double scale) {
		LinearLayout section = linear(context, name + "Section", LinearLayout.VERTICAL);
		LinearLayout header = linear(context, null, LinearLayout.HORIZONTAL);
		add(context, header, name + "TitleText", name + "UnitText");
		section.addView(header);
		LinearLayout cells = linear(context, null, LinearLayout.HORIZONTAL);
		// Cells are numbered 1 to 6 to match the holder's fields. A different count needs matching
		// fields there.
		for (int i = 1; i <= 6; i++) {
			LinearLayout cell = linear(context, name + "StepCell" + i, LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			// Zero width with weight 1 gives the six cells equal shares. Each is 96 px high at
			// scale 1.0.
			cell.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (96 * scale), 1f));
			add(context, cell, name + "StepLabel" + i, name + "StepValue" + i);
			ImageView stepIcon = new ImageView(context);
			stepIcon.setTag(name + "StepIcon" + i);
			stepIcon.setLayoutParams(new LinearLayout.LayoutParams((int) (40 * scale), (int) (40 * scale)));
			cell.addView(stepIcon);
			cells.addView(cell);
		}
		section.addView(cells);
		return section;
	}

	private static LinearLayout linear(Context context, String tag, int orientation) {
		LinearLayout layout = new LinearLayout(context);
		// A null tag is allowed and is never looked up.
		layout.setTag(tag);
		layout.setOrientation(orientation);
		return layout;
	}

	private static TextView text(Context context, String tag) {
		TextView view = new TextView(context);
		view.setTag(tag);
		return view;
	}

	/**
	 * Views are added in argument order, which is their order on screen.
	 */
	private static void add(Context context, LinearLayout parent, String... tags) {
		for (String tag : tags)
			parent.addView(text(context, tag));
	}
}
