/*
 * Holds one promotion banner's layout and display settings as public fields, with its images and
 * buttons kept in two lists.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

public class NXToyBannerPromotion extends NXClassInfo {
	public int bannerId;
	public int touchEvent;
	public int width;
	public int height;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int frequency;
	public int maximum;
	public int rotation;
	public float opacity;
	public List<NXToyConditionalBannerImage> imgList;
	public List<NXToyConditionalBannerButton> buttonList;
}
