package com.igaworks.adpopcorn.cores.common;

/**
 * One reward of a campaign.
 */
public class RewardItem {

	private String imageUrl;
	private String name;
	private String itemKey;
	/**
	 * Kept as the text the answer carried; it is not parsed as a number.
	 */
	private String quantity;

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
