package com.igaworks.adpopcorn.cores.model;

/**
 * A step-reward campaign (the summary list of RewardListAdapter): its daily retention track gives
 * the reward steps, its daily play track the point steps, each a comma-separated list of the daily
 * rewards with the number of days done.
 */
public class CampaignSummary {

	private String bannerImgUrl = "";
	private String iconImgUrl = "";
	private String packageName = "";
	private boolean installed;
	private String remainDay = "";
	private String rewardUnit = "";
	private String title = "";
	private String todayRewarded = "";
	private String totalRewardQuantity = "";
	private String totalRewarded = "";
	private int dailyPlayCompletedDay;
	private String dailyPlayReward = "";
	private boolean dailyPlayComplete;
	private boolean dailyPlayEnabled;
	private int dailyPlayMaxDay;
	private int minPlayMinutes;
	private String retentionAuth = "";
	private int retentionCompletedDay;
	private String retentionDailyReward = "";
	private boolean retentionComplete;
	private boolean retentionEnabled;
	private String retentionKey = "";
	private int retentionMaxDay;
	private String mainAuth = "";
	private boolean mainComplete;
	private boolean mainEnabled;
	private String mainKey = "";
	private String mainRewardQuantity = "";
	private int partiType;

	public void setBannerImgUrl(String bannerImgUrl) { this.bannerImgUrl = bannerImgUrl; }
	public void setIconImgUrl(String iconImgUrl) { this.iconImgUrl = iconImgUrl; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public void setInstalled(boolean installed) { this.installed = installed; }
	public void setRemainDay(String remainDay) { this.remainDay = remainDay; }
	public void setRewardUnit(String rewardUnit) { this.rewardUnit = rewardUnit; }
	public void setTitle(String title) { this.title = title; }
	public void setTodayRewarded(String todayRewarded) { this.todayRewarded = todayRewarded; }
	public void setTotalRewardQuantity(String totalRewardQuantity) { this.totalRewardQuantity = totalRewardQuantity; }
	public void setTotalRewarded(String totalRewarded) { this.totalRewarded = totalRewarded; }
	public void setDailyPlayCompletedDay(int dailyPlayCompletedDay) { this.dailyPlayCompletedDay = dailyPlayCompletedDay; }
	public void setDailyPlayReward(String dailyPlayReward) { this.dailyPlayReward = dailyPlayReward; }
	public void setDailyPlayComplete(boolean dailyPlayComplete) { this.dailyPlayComplete = dailyPlayComplete; }
	public void setDailyPlayEnabled(boolean dailyPlayEnabled) { this.dailyPlayEnabled = dailyPlayEnabled; }
	public void setDailyPlayMaxDay(int dailyPlayMaxDay) { this.dailyPlayMaxDay = dailyPlayMaxDay; }
	public void setMinPlayMinutes(int minPlayMinutes) { this.minPlayMinutes = minPlayMinutes; }
	public void setRetentionAuth(String retentionAuth) { this.retentionAuth = retentionAuth; }
	public void setRetentionCompletedDay(int retentionCompletedDay) { this.retentionCompletedDay = retentionCompletedDay; }
	public void setRetentionDailyReward(String retentionDailyReward) { this.retentionDailyReward = retentionDailyReward; }
	public void setRetentionComplete(boolean retentionComplete) { this.retentionComplete = retentionComplete; }
	public void setRetentionEnabled(boolean retentionEnabled) { this.retentionEnabled = retentionEnabled; }
	public void setRetentionKey(String retentionKey) { this.retentionKey = retentionKey; }
	public void setRetentionMaxDay(int retentionMaxDay) { this.retentionMaxDay = retentionMaxDay; }
	public void setMainAuth(String mainAuth) { this.mainAuth = mainAuth; }
	public void setMainComplete(boolean mainComplete) { this.mainComplete = mainComplete; }
	public void setMainEnabled(boolean mainEnabled) { this.mainEnabled = mainEnabled; }
	public void setMainKey(String mainKey) { this.mainKey = mainKey; }
	public void setMainRewardQuantity(String mainRewardQuantity) { this.mainRewardQuantity = mainRewardQuantity; }
	public void setPartiType(int partiType) { this.partiType = partiType; }

	public String getImageUrl() { return iconImgUrl; }
	public String getTitle() { return title; }
	/** The total reward on offer; shown before the point name. */
	public String getCurrencyUnit() { return totalRewardQuantity; }
	public String getPointName() { return rewardUnit; }
	/**
	 * The main track's key; the retention track keeps its own key.
	 */
	public String getCampaignKey() { return mainKey; }
	public String getRewardAmount() { return mainRewardQuantity; }
	/**
	 * What was rewarded today.
	 */
	public String getBonusValue() { return todayRewarded; }
	public String getTotalValue() { return totalRewarded; }
	/**
	 * Returns partiType.
	 */
	public int getCampaignType() { return partiType; }
	/**
	 * Returns the remaining days.
	 */
	public String getDisplayCount() { return remainDay; }
	public boolean isCompleted() { return mainComplete; }
	/** Not installed yet: the row is covered until a track starts. */
	public boolean hasOverlay() { return !installed; }

	/**
	 * Reward steps come from the retention track. Example: max 7 with 3 completed shows 3 of 7
	 * steps done.
	 */
	public int getRewardStepCount() { return retentionMaxDay; }
	/**
	 * A comma-separated list of daily rewards, such as "10,20,30" for three days.
	 */
	public String getRewardSteps() { return retentionDailyReward; }
	public int getCompletedRewardSteps() { return retentionCompletedDay; }
	/**
	 * Active when enabled and not complete, closed when neither; a complete track is neither
	 * active nor closed.
	 */
	public boolean isRewardActive() { return retentionEnabled && !retentionComplete; }
	public boolean isRewardClosed() { return !retentionEnabled && !retentionComplete; }

	/**
	 * Point steps come from the daily play track.
	 */
	public int getPointStepCount() { return dailyPlayMaxDay; }
	public String getPointSteps() { return dailyPlayReward; }
	public int getCompletedPointSteps() { return dailyPlayCompletedDay; }
	/**
	 * Same rule as the reward track: a complete track is neither active nor closed.
	 */
	public boolean isPointActive() { return dailyPlayEnabled && !dailyPlayComplete; }
	public boolean isPointClosed() { return !dailyPlayEnabled && !dailyPlayComplete; }
}
