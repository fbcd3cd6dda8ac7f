package com.igaworks.adpopcorn.cores.model;

/**
 * The invite state of a social campaign (CampaignDialog's social mode), read the same way as
 * CampaignDetail.
 */
public class InviteDetail {

	private boolean result;
	private int resultCode;
	/**
	 * String fields start empty, so a field that is never set reads as "" rather than null, until
	 * a setter passes null.
	 */
	private String resultMsg = "";
	private String auth = "";
	private String period = "";
	private String desc = "";
	private int invitedCnt;
	private int maxCnt;
	private String earnedRewardQuantity = "";
	private String rewardUnit = "";
	private String promotingContent = "";
	private String promotingMsg = "";
	private int typeCode;
	private boolean hasRanking;
	private String rewardImgUrl = "";
	private String hostTrackingUrl = "";
	private int remainQuantity;
	private int rank;

	/**
	 * Setters carry the names of the answer's fields; the getters below give the dialog's names
	 * for the same values, e.g. setInvitedCnt fills getJoinCount and setPeriod fills
	 * getDetailText.
	 */
	public void setResult(boolean result) { this.result = result; }
	public void setResultCode(int resultCode) { this.resultCode = resultCode; }
	public void setResultMsg(String resultMsg) { this.resultMsg = resultMsg; }
	public void setAuth(String auth) { this.auth = auth; }

	public void setPeriod(String period) { this.period = period; }
	public String getDetailText() { return period; }

	public void setDesc(String desc) { this.desc = desc; }
	public String getTitle() { return desc; }

	public void setInvitedCnt(int invitedCnt) { this.invitedCnt = invitedCnt; }
	public int getJoinCount() { return invitedCnt; }

	public void setMaxCnt(int maxCnt) { this.maxCnt = maxCnt; }
	public int getMaxCount() { return maxCnt; }

	public void setEarnedRewardQuantity(String earnedRewardQuantity) { this.earnedRewardQuantity = earnedRewardQuantity; }
	public String getHighlightText() { return earnedRewardQuantity; }

	public void setRewardUnit(String rewardUnit) { this.rewardUnit = rewardUnit; }
	public String getSuffixText() { return rewardUnit; }

	public void setPromotingContent(String promotingContent) { this.promotingContent = promotingContent; }
	public String getBarTitle() { return promotingContent; }

	public void setPromotingMsg(String promotingMsg) { this.promotingMsg = promotingMsg; }
	public String getInputHint() { return promotingMsg; }

	public void setTypeCode(int typeCode) { this.typeCode = typeCode; }
	public int getPromotionType() { return typeCode; }

	public void setHasRanking(boolean hasRanking) { this.hasRanking = hasRanking; }
	/**
	 * isPromoting answers the hasRanking flag, not a separate value.
	 */
	public boolean isPromoting() { return hasRanking; }

	public void setRewardImgUrl(String rewardImgUrl) { this.rewardImgUrl = rewardImgUrl; }
	public String getBannerUrl() { return rewardImgUrl; }

	public void setHostTrackingUrl(String hostTrackingUrl) { this.hostTrackingUrl = hostTrackingUrl; }
	public String getInstallUrl() { return hostTrackingUrl; }

	public void setRemainQuantity(int remainQuantity) { this.remainQuantity = remainQuantity; }

	public int getRank() { return rank; }
}
