package com.igaworks.adpopcorn.activity.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one RewardListAdapter campaign row (ListItemView).
 */
class ViewHolder {

	final RewardListAdapter adapter;
	LinearLayout contentLayout;
	ImageView thumbnail;
	ImageView playIcon;
	LinearLayout textContainer;
	TextView titleView;
	TextView subtitleView;
	LinearLayout rewardContainer;
	TextView rewardView;
	LinearLayout completedOverlay;
	View view;
	int position;

	/**
	 * Only the adapter is set here. The view fields stay null until the adapter fills them.
	 */
	ViewHolder(RewardListAdapter adapter) {
		this.adapter = adapter;
	}
}
