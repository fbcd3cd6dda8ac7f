package com.igaworks.adpopcorn.cores.model;

/**
 * The promoted app of a social campaign (CampaignDialog's social mode).
 */
public class SocialCampaign {

	/**
	 * Strings start empty, so an unset field reads as "" rather than null; pointType starts at 0.
	 */
	private String productName = "";
	private String imageUrl = "";
	private String pointLabel = "";
	private String subtitle = "";
	private String authKey = "";
	private String rewardValue = "";
	private String campaignId = "";
	private int pointType;

	public String getProductName() { return productName; }
	public String getImageUrl() { return imageUrl; }
	public String getPointLabel() { return pointLabel; }
	public String getSubtitle() { return subtitle; }
	public String getAuthKey() { return authKey; }
	public String getRewardValue() { return rewardValue; }
	public String getCampaignId() { return campaignId; }
	public int getPointType() { return pointType; }
}
