/*
 * Holds one conditional banner button as public fields: its type, its four edge positions, its
 * link targets and an optional community link.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

public class NXToyConditionalBannerButton extends NXClassInfo {
	public int type;
	public String pid;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public String urlScheme;
	public String url;
	public String meta;
	public NXToyConditionalBannerCommunity community;

	/**
	 * Not static, so each instance belongs to an enclosing button and must be created through one.
	 */
	public class NXToyConditionalBannerCommunity extends NXClassInfo {
		public long communityId;
		public long threadId;
		public List<String> country;
		public String alias;
	}
}
