package com.igaworks.adpopcorn.cores.model;

/**
 * The in-house promotion answer shown by CampaignDialog: the promoted app (name, icon, reward per
 * friend), what the user earned so far, the invite counts, the text to share and the links.
 */
public class CampaignDetail {

	private boolean result;
	private int resultCode;
	/**
	 * Strings start as "" and ints as 0, but setters store null as given.
	 */
	private String resultMsg = "";
	private String auth = "";
	private String campaignDesc = "";
	private String campaignName = "";
	private String earnedRewardQuantity = "";
	private boolean hasRanking;
	private String hostTrackingUrl = "";
	private String iconImgUrl = "";
	private int invitedCnt;
	private int maxCnt;
	private String period = "";
	private String platform = "";
	private String promotingContent = "";
	private String promotingDesc = "";
	private String promotingMsg = "";
	private String rewardImgUrl = "";
	private String rewardQuantity = "";
	private String rewardUnit = "";
	private int typeCode;
	private String campaignKey = "";
	private int rewardConditionTypeCode;

	public void setResult(boolean result) { this.result = result; }
	public boolean isSuccess() { return result; }

	public void setResultCode(int resultCode) { this.resultCode = resultCode; }
	public int getResultCode() { return resultCode; }

	public void setResultMsg(String resultMsg) { this.resultMsg = resultMsg; }

	public void setAuth(String auth) { this.auth = auth; }
	public String getAuthKey() { return auth; }

	public void setCampaignDesc(String campaignDesc) { this.campaignDesc = campaignDesc; }
	public String getSubtitle() { return campaignDesc; }

	public void setCampaignName(String campaignName) { this.campaignName = campaignName; }
	public String getProductName() { return campaignName; }

	public void setEarnedRewardQuantity(String earnedRewardQuantity) { this.earnedRewardQuantity = earnedRewardQuantity; }
	/**
	 * The quantity the user has earned so far.
	 */
	public String getHighlightText() { return earnedRewardQuantity; }

	public void setHasRanking(boolean hasRanking) { this.hasRanking = hasRanking; }
	/**
	 * Backed by hasRanking.
	 */
	public boolean isPromoting() { return hasRanking; }

	public void setHostTrackingUrl(String hostTrackingUrl) { this.hostTrackingUrl = hostTrackingUrl; }
	public String getInstallUrl() { return hostTrackingUrl; }

	public void setIconImgUrl(String iconImgUrl) { this.iconImgUrl = iconImgUrl; }
	public String getImageUrl() { return iconImgUrl; }

	public void setInvitedCnt(int invitedCnt) { this.invitedCnt = invitedCnt; }
	public int getJoinCount() { return invitedCnt; }

	public void setMaxCnt(int maxCnt) { this.maxCnt = maxCnt; }
	public int getMaxCount() { return maxCnt; }

	public void setPeriod(String period) { this.period = period; }
	/**
	 * Returns the period text.
	 */
	public String getDetailText() { return period; }

	public void setPlatform(String platform) { this.platform = platform; }

	public void setPromotingContent(String promotingContent) { this.promotingContent = promotingContent; }
	public String getBarTitle() { return promotingContent; }

	public void setPromotingDesc(String promotingDesc) { this.promotingDesc = promotingDesc; }
	/**
	 * Returns promotingDesc; the campaign name comes from getProductName.
	 */
	public String getTitle() { return promotingDesc; }

	public void setPromotingMsg(String promotingMsg) { this.promotingMsg = promotingMsg; }
	public String getInputHint() { return promotingMsg; }

	public void setRewardImgUrl(String rewardImgUrl) { this.rewardImgUrl = rewardImgUrl; }
	public String getBannerUrl() { return rewardImgUrl; }

	public void setRewardQuantity(String rewardQuantity) { this.rewardQuantity = rewardQuantity; }
	/**
	 * getPointAmount and getRewardValue return the same quantity.
	 */
	public String getPointAmount() { return rewardQuantity; }
	public String getRewardValue() { return rewardQuantity; }

	public void setRewardUnit(String rewardUnit) { this.rewardUnit = rewardUnit; }
	public String getPointUnit() { return rewardUnit; }

	public void setTypeCode(int typeCode) { this.typeCode = typeCode; }
	public int getPromotionType() { return typeCode; }

	public void setCampaignKey(String campaignKey) { this.campaignKey = campaignKey; }
	public String getCampaignId() { return campaignKey; }

	public void setRewardConditionTypeCode(int rewardConditionTypeCode) { this.rewardConditionTypeCode = rewardConditionTypeCode; }
	public int getPointType() { return rewardConditionTypeCode; }
}
