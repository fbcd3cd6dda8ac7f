package com.igaworks.adpopcorn.cores.data;

import com.igaworks.adpopcorn.cores.common.RewardItem;
import com.igaworks.adpopcorn.cores.model.CampaignInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the appointed-campaign answer: Result, ResultCode and, on success, the "Campaign" object
 * with the offer list's item fields (Auth, Key, Title, Desc, IconImgURL, PackageName,
 * CampaignTypeCode, IsHidden, Items).
 */
public class CampaignParser {

	private final String json;
	private boolean success = false;
	private int resultCode = 0;
	private CampaignInfo campaignInfo;

	public CampaignParser(String json) {
		this.json = json;
	}

	/** Throws on an answer that is not JSON. */
	public void parse() throws Exception {
		// A non-JSON answer throws here, before any field is set.
		JSONObject root = new JSONObject(json);
		// A missing Result counts as failure, and a missing ResultCode reads as 0.
		success = root.optBoolean("Result", false);
		resultCode = root.optInt("ResultCode", 0);
		JSONObject item = root.optJSONObject("Campaign");
		// On failure or without a Campaign object, getCampaignInfo stays null.
		if (!success || item == null)
			return;

		CampaignInfo campaign = new CampaignInfo();
		campaign.setAuth(item.optString("Auth"));
		campaign.setKey(item.optString("Key"));
		campaign.setTitle(item.optString("Title"));
		campaign.setDesc(item.optString("Desc"));
		campaign.setIconImgUrl(item.optString("IconImgURL"));
		campaign.setPackageName(item.optString("PackageName"));
		campaign.setCampaignTypeCode(item.optInt("CampaignTypeCode"));
		campaign.setHidden(item.optBoolean("IsHidden", false));

		JSONArray items = item.optJSONArray("Items");
		ArrayList rewardItems = new ArrayList();
		// A missing Items array leaves an empty list, never null.
		for (int i = 0; items != null && i < items.length(); i++) {
			// An entry that is not an object throws and aborts the parse, so campaignInfo is left
			// unset.
			JSONObject itemJson = items.getJSONObject(i);
			RewardItem rewardItem = new RewardItem();
			rewardItem.setImageUrl(itemJson.optString("ImageURL"));
			rewardItem.setName(itemJson.optString("Name"));
			rewardItem.setItemKey(itemJson.optString("ItemKey"));
			rewardItem.setQuantity(itemJson.optString("Quantity"));
			rewardItems.add(rewardItem);
			// The first reward's name becomes the price tag; with no rewards it stays "".
			if (i == 0)
				campaign.setFirstItemName(itemJson.optString("Name"));
		}
		campaign.setItems(rewardItems);
		// Assigned only after every item parsed.
		campaignInfo = campaign;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getResultCode() {
		return resultCode;
	}

	public CampaignInfo getCampaignInfo() {
		return campaignInfo;
	}
}
