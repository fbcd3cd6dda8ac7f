package com.igaworks.adpopcorn.cores.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One campaign of the offer list or an appointed banner. Desc is the campaign's detail JSON
 * (CampaignDescription, ParticipationStep, RewardCondition); the first reward's name is the price
 * tag shown on the reward badge.
 */
public class CampaignInfo {

	private String auth = "";
	private String desc = "";
	/**
	 * Unlike the text fields, it starts as null.
	 */
	private String dialogConstructor;
	private String initialDialogConstructor;
	private String iconImgUrl = "";
	/**
	 * Null until setItems; the getters hand back this same list, not a copy.
	 */
	private ArrayList items;
	private String firstItemName = "";
	private String key = "";
	private String packageName = "";
	private String title = "";
	private int csTypeCode;
	private String csTypeSource;
	private int campaignTypeCode;
	private boolean useWebBridgeUrl;
	private String webBridgeUrl;
	private boolean mediation;
	private String mediationRedirectUrl;
	private boolean specialOffer;
	private String specialOfferImgUrl;
	private int completeCount;
	private int remainDay;
	private boolean hidden;

	public void setAuth(String auth) { this.auth = auth; }
	public String getAuthKey() { return auth; }

	public void setDesc(String desc) { this.desc = desc; }
	/**
	 * These three getters return the same detail JSON.
	 */
	public String getCampaignDetailJson() { return desc; }
	public String getExtendedInfo() { return desc; }
	public String getExtraData() { return desc; }

	public void setDialogConstructor(String dialogConstructor) { this.dialogConstructor = dialogConstructor; }
	public String getDialogConstructor() { return dialogConstructor; }
	public void setInitialDialogConstructor(String initialDialogConstructor) { this.initialDialogConstructor = initialDialogConstructor; }

	public void setIconImgUrl(String iconImgUrl) { this.iconImgUrl = iconImgUrl; }
	public String getIconUrl() { return iconImgUrl; }
	/**
	 * Icon and thumbnail are the same URL.
	 */
	public String getThumbnailUrl() { return iconImgUrl; }

	public void setItems(ArrayList items) { this.items = items; }
	public List getRewardList() { return items; }
	public List getRewardItems() { return items; }

	public void setFirstItemName(String firstItemName) { this.firstItemName = firstItemName; }
	/**
	 * Both return the first reward's name.
	 */
	public String getPriceTag() { return firstItemName; }
	public String getReward() { return firstItemName; }

	public void setKey(String key) { this.key = key; }
	public String getCampaignKey() { return key; }

	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getPackageName() { return packageName; }

	public void setTitle(String title) { this.title = title; }
	public String getTitle() { return title; }
	public String getCampaignName() { return title; }

	public void setCampaignTypeCode(int campaignTypeCode) { this.campaignTypeCode = campaignTypeCode; }
	/**
	 * Campaign type and banner type are the same code.
	 */
	public int getCampaignType() { return campaignTypeCode; }
	public int getBannerType() { return campaignTypeCode; }

	public void setHidden(boolean hidden) { this.hidden = hidden; }
	public boolean isHidden() { return hidden; }

	public void setCsTypeCode(int csTypeCode) { this.csTypeCode = csTypeCode; }
	public void setCsTypeSource(String csTypeSource) { this.csTypeSource = csTypeSource; }
	public void setUseWebBridgeUrl(boolean useWebBridgeUrl) { this.useWebBridgeUrl = useWebBridgeUrl; }
	public void setWebBridgeUrl(String webBridgeUrl) { this.webBridgeUrl = webBridgeUrl; }
	public void setMediation(boolean mediation) { this.mediation = mediation; }
	public void setMediationRedirectUrl(String mediationRedirectUrl) { this.mediationRedirectUrl = mediationRedirectUrl; }
	public void setSpecialOffer(boolean specialOffer) { this.specialOffer = specialOffer; }
	public void setSpecialOfferImgUrl(String specialOfferImgUrl) { this.specialOfferImgUrl = specialOfferImgUrl; }
	public void setCompleteCount(int completeCount) { this.completeCount = completeCount; }
	public void setRemainDay(int remainDay) { this.remainDay = remainDay; }
}
