package com.igaworks.adpopcorn.style;

/**
 * The host's colours for the offerwall's dialogs and lists; a colour left at its DEFAULT_ value
 * keeps the built-in one.
 */
public class AdPOPcornStyler {

	/**
	 * Static and shared: a colour set here applies to every dialog and list opened afterwards.
	 */
	public static ThemeStyle themeStyle = new ThemeStyle();

	public static class ThemeStyle {
		/**
		 * Every default is 0, so setting a colour to 0 counts as keeping the built-in one.
		 */
		public final int DEFAULT_THEME = 0;
		public final int DEFAULT_TEXT_THEME = 0;
		public final int DEFAULT_REWARD_THEME = 0;
		public final int DEFAULT_REWARD_CHECK_THEME = 0;

		public int themeColor = DEFAULT_THEME;
		public int textThemeColor = DEFAULT_TEXT_THEME;
		public int rewardThemeColor = DEFAULT_REWARD_THEME;
		public int rewardCheckThemeColor = DEFAULT_REWARD_CHECK_THEME;
	}
}
