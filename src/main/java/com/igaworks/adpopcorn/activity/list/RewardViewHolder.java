package com.igaworks.adpopcorn.activity.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * The views of one step-reward row (OfferItemView2), each found by its field name as tag.
 */
class RewardViewHolder {

	final RewardListAdapter adapter;

	LinearLayout itemLayout, contentLayout, overlayLayout, rewardSection, pointSection;
	ImageView iconImage;
	TextView titleText, rewardDescText, rewardInfoText, actionButton, overlayText;
	TextView summaryTitleText, summaryUnitText, bonusLabelText, bonusValueText, totalLabelText, totalValueText;
	TextView rewardTitleText, rewardUnitText, pointTitleText, pointUnitText, countText, noticeText, warningText;
	LinearLayout rewardStepCell1, rewardStepCell2, rewardStepCell3, rewardStepCell4, rewardStepCell5, rewardStepCell6;
	TextView rewardStepLabel1, rewardStepLabel2, rewardStepLabel3, rewardStepLabel4, rewardStepLabel5, rewardStepLabel6;
	TextView rewardStepValue1, rewardStepValue2, rewardStepValue3, rewardStepValue4, rewardStepValue5, rewardStepValue6;
	ImageView rewardStepIcon1, rewardStepIcon2, rewardStepIcon3, rewardStepIcon4, rewardStepIcon5, rewardStepIcon6;
	LinearLayout pointStepCell1, pointStepCell2, pointStepCell3, pointStepCell4, pointStepCell5, pointStepCell6;
	TextView pointStepLabel1, pointStepLabel2, pointStepLabel3, pointStepLabel4, pointStepLabel5, pointStepLabel6;
	TextView pointStepValue1, pointStepValue2, pointStepValue3, pointStepValue4, pointStepValue5, pointStepValue6;
	ImageView pointStepIcon1, pointStepIcon2, pointStepIcon3, pointStepIcon4, pointStepIcon5, pointStepIcon6;

	RewardViewHolder(RewardListAdapter adapter, View view) {
		this.adapter = adapter;
		// Every View-typed field declared here is filled with the view tagged with its name. A tag
		// missing from the row leaves the field null without error. Renaming fields, by hand or by
		// a code shrinker, breaks the match.
		for (Field field : RewardViewHolder.class.getDeclaredFields()) {
			// The check uses the declared type, so LinearLayout, TextView and ImageView fields all
			// qualify, and adapter is skipped.
			if (!View.class.isAssignableFrom(field.getType()))
				continue;
			try {
				// A View field declared final would make set throw. That surfaces as an
				// IllegalStateException from the constructor.
				field.set(this, view.findViewWithTag(field.getName()));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
