package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The offerwall's texts in the current locale. Each public field is filled from the string
 * resource "offerwall_" + its name.
 */
public class Campaign {

	private static Campaign instance;

	private final Context context;
	private boolean loaded = false;

	public String aboutTitle = "";
	public String actionLabel = "";
	public String actionText = "";
	public String alreadyInstalledMessage = "";
	public String badgeText = "";
	public String bonusLabel = "";
	public String buttonText = "";
	public String confirmButtonText = "";
	public String confirmText = "";
	public String copiedMessage = "";
	public String countFormat = "";
	public String defaultButtonText = "";
	public String errorMessage = "";
	public String errorText = "";
	public String errorTitle = "";
	public String firstLabelPrefix = "";
	public String firstTabText = "";
	public String guideTitle = "";
	public String headerTitle = "";
	public String highlightedButtonText = "";
	public String installButtonText = "";
	public String inviteFormat = "";
	public String joinPrefix = "";
	public String joinSuffix = "";
	public String messageFormatA = "";
	public String messageFormatB = "";
	public String networkErrorMessage = "";
	public String networkErrorTitle = "";
	public String noticeCancelText = "";
	public String noticeConfirmText = "";
	public String noticeMessage = "";
	public String noticeTitle = "";
	public String overlayMessage = "";
	public String participateLabel = "";
	public String participateText = "";
	public String participatedLabel = "";
	public String participatedText = "";
	public String pointBarText = "";
	public String pointLabelDefault = "";
	public String pointLabelType1 = "";
	public String pointLabelType2 = "";
	public String pointLabelType3 = "";
	public String pointPrefix = "";
	public String pointPrefixAlt = "";
	public String pointTitle = "";
	public String rankFormat = "";
	public String redirectFailMessage = "";
	public String resultCode1000Message = "";
	public String rewardAmountFormat = "";
	public String rewardLabel1 = "";
	public String rewardLabel2 = "";
	public String rewardLabel3 = "";
	public String rewardLabelDefault = "";
	public String rewardPrefix = "";
	public String rewardSuffix = "";
	public String rewardTitle = "";
	public String rewardTitleDefault = "";
	public String rewardTitleTypeOne = "";
	public String rewardTitleTypeThree = "";
	public String rewardTitleTypeTwo = "";
	public String rewardToastPrefix = "";
	public String ribbonText = "";
	public String secondLabelPrefix = "";
	public String secondTabText = "";
	public String shareActionText = "";
	public String shareFailMessage = "";
	public String stepLabel1 = "";
	public String stepLabel2 = "";
	public String stepLabel3 = "";
	public String stepLabel4 = "";
	public String stepLabel5 = "";
	public String stepLabel6 = "";
	public String summaryTitle = "";
	public String totalLabel = "";
	public String videoParticipatedText = "";
	public String warningMessage = "";

	private Campaign(Context context) {
		// The application context is kept because the singleton outlives any Activity passed in.
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so concurrent first calls make one instance; only the first caller's context is
	 * ever used.
	 */
	public static synchronized Campaign getInstance(Context context) {
		if (instance == null)
			instance = new Campaign(context);
		return instance;
	}

	/** Loads the texts once. */
	public void initialize() {
		// Runs load only the first time; call load directly to pick up a locale change.
		if (!loaded)
			load();
	}

	/** Loads the texts again, in the locale now set. */
	public void load() {
		Resources res = context.getResources();
		// Only public, non-static String fields are filled, so renaming one changes the resource
		// it reads, with no build error.
		for (Field field : Campaign.class.getFields()) {
			if (field.getType() != String.class || Modifier.isStatic(field.getModifiers()))
				continue;
			// Example: noticeTitle reads the string "offerwall_noticeTitle". An id of 0 means no
			// such resource, and the field keeps its current value.
			int id = res.getIdentifier("offerwall_" + field.getName(), "string", context.getPackageName());
			try {
				if (id != 0)
					field.set(this, res.getString(id));
			} catch (IllegalAccessException e) {
			}
		}
		// Set even when no resource was found.
		loaded = true;
	}
}
