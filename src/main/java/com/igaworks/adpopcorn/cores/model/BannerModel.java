package com.igaworks.adpopcorn.cores.model;

/**
 * A row of the plain offer list (PlainOfferAdapter); status "1" shows the highlighted button.
 */
public class BannerModel {

	private String title = "";
	private String description = "";
	private String reward = "";
	private String status = "";

	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public String getReward() { return reward; }
	public String getStatus() { return status; }
}
