package com.igaworks.adpopcorn.activity.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one OfferAdapter row (OfferItemView).
 */
class OfferViewHolder {

	final OfferAdapter adapter;
	LinearLayout container;
	ImageView thumbnail;
	ImageView badgeView;
	LinearLayout badgeContainer;
	TextView titleView;
	TextView descriptionView;
	TextView labelView;
	LinearLayout labelContainer;
	TextView ribbonView;
	TextView rewardView;
	View itemView;
	int position;

	/**
	 * Only the adapter is set here. Every view field stays null until the adapter fills it.
	 */
	OfferViewHolder(OfferAdapter adapter) {
		this.adapter = adapter;
	}
}
