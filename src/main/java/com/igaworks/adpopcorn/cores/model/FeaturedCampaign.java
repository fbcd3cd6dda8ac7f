package com.igaworks.adpopcorn.cores.model;

/**
 * A row of the featured offer list (OfferAdapter): badge 0 none, 1 new, else hot; label type 1 or
 * 2 picks the label's prefix; reward type 0 to 3 picks the reward title.
 */
public class FeaturedCampaign {

	/**
	 * String fields start empty, so the adapter can bind a field that was never filled without a
	 * null check.
	 */
	private String iconUrl = "";
	private String title = "";
	private String description = "";
	private String rewardText = "";
	private int badgeType;
	private boolean ribbonShown;
	private int labelType;
	private String labelValue = "";
	private int rewardType;

	public String getIconUrl() { return iconUrl; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public String getRewardText() { return rewardText; }
	public int getBadgeType() { return badgeType; }
	public boolean isRibbonShown() { return ribbonShown; }
	public int getLabelType() { return labelType; }
	public String getLabelValue() { return labelValue; }
	public int getRewardType() { return rewardType; }
}
