package com.igaworks.adpopcorn.activity.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one PlainOfferAdapter row (PlainOfferItemView).
 */
class PlainViewHolder {

	final PlainOfferAdapter adapter;
	LinearLayout container;
	TextView titleView;
	TextView descriptionView;
	TextView rewardView;
	TextView actionView;
	View itemView;
	int position;

	/**
	 * Only the adapter is set here. The view fields stay null until the adapter fills them.
	 */
	PlainViewHolder(PlainOfferAdapter adapter) {
		this.adapter = adapter;
	}
}
