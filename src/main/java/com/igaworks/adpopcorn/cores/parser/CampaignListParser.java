/*
 * Builds the offer-wall campaign list from a JSON response and filters it against the apps
 * installed on the device. After the Result check, account-wide settings from the response are
 * pushed into the AdPopcornCore singleton, and IsTest goes into the static
 * AdPopcornBase.isTestMode. Each campaign is then built from its JSON entry and kept or dropped
 * according to its target and detarget package lists, or, for type 10, its own package. Both
 * package checks go through isPackageInstalled, which asks the PackageManager. The last ResultCode
 * is kept in a static field that callers can read after a null result.
 */
package com.igaworks.adpopcorn.cores.parser;

import android.content.Context;

import com.igaworks.adpopcorn.cores.AdPopcornBase;
import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.common.RewardItem;
import com.igaworks.adpopcorn.cores.model.CampaignInfo;
import com.igaworks.dao.IgawSignatureManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignListParser {
    /**
     * Holds the ResultCode of the most recent parseCampaigns call. It is reset to 0 at the start
     * of each parse, so it stays 0 when the response has no ResultCode.
     */
    public static int resultCode=0;

    public CampaignListParser() {
        super();
    }

    /**
     * Returns null when the response is empty, Result is false or missing, a signature package is
     * installed, Campaigns is empty or missing, or parsing throws. Otherwise it returns the list
     * of campaigns that passed the package filters, which may be empty.
     */
    public static List parseCampaigns(Context context, String response) throws JSONException {
        try {
            // The response is wrapped in brackets so it can be read as a one-element array. An
            // empty response becomes "[]" and returns null before any parsing.
            String wrapped = "[" + response + "]";

            if(wrapped.equalsIgnoreCase("[]")) {
                return null;
            }

            JSONArray responseArray = new JSONArray(wrapped);
            new JSONObject();
            // The object inside the brackets is the real response root.
            JSONObject root = responseArray.getJSONObject(0);

            String packageName = "";
            resultCode = 0;

            if(root.has("IsTest")) {
                // This is set before the Result check, so a failed response still changes the
                // global test-mode flag.
                AdPopcornBase.isTestMode = root.getBoolean("IsTest");
            }

            // A missing Result counts as failure. On failure the method returns null, and
            // resultCode keeps any value read below.
            boolean result = root.has("Result") ? root.getBoolean("Result") : false;

            if(root.has("ResultCode")) {
                resultCode = root.getInt("ResultCode");
            }

            if(!result) {
                return null;
            }

            // These settings are applied to the core singleton before the Campaigns check. They
            // take effect even when the list turns out empty or gets filtered away.
            if(root.has("IsCouponEnable")) {
                boolean couponEnabled = root.getBoolean("IsCouponEnable");
                AdPopcornCore core = AdPopcornCore.getInstance(context);
                core.setUsnEnabled(couponEnabled);
            }

            if(root.has("TotalPageIdx")) {
                AdPopcornCore.getInstance(context).setViewType(root.getInt("TotalPageIdx"));
            }

            if(root.has("HasNewPromotingOffer")) {
                AdPopcornCore.getInstance(context).setParticipating(root.getBoolean("HasNewPromotingOffer"));
            }

            if(root.has("FilteredKey")) {
                AdPopcornCore.getInstance(context).setUserKey(root.getString("FilteredKey"));
            }

            // The stored signature is reset only when ResetSgn is present and true.
            if(root.has("ResetSgn") && root.getBoolean("ResetSgn")) {
                IgawSignatureManager.resetSgn(context);
            }

            // The isNull guard skips a JSON null here; otherwise getBoolean would throw, and the
            // whole parse would return null.
            if(root.has("HasPremiumTab") && !root.isNull("HasPremiumTab")) {
                AdPopcornCore.getInstance(context).setBannerEnabled(root.getBoolean("HasPremiumTab"));
            }

            if(root.has("HasNewPremiumOffer") && !root.isNull("HasNewPremiumOffer")) {
                AdPopcornCore.getInstance(context).setDialogShown(root.getBoolean("HasNewPremiumOffer"));
            }

            // No list at all when any of the listed signature packages is installed
            if(root.has("SigPkgList") && (!root.isNull("SigPkgList")) && (CampaignListParser.hasInstalledPackage(context, root.getString("SigPkgList")))) {
                return null;
            }

            // A missing Campaigns key throws a JSONException, which is caught below and gives
            // null. An empty array also gives null.
            if(root.getJSONArray("Campaigns").length() <= 0) {
                return null;
            }

            JSONArray campaigns = new JSONArray(root.getString("Campaigns"));
            ArrayList campaignList = new ArrayList(campaigns.length());

            int campaignTypeCode = 0;

            for(int index = 0; index < campaigns.length(); index++) {
                CampaignInfo campaign = new CampaignInfo();
                JSONObject item = campaigns.getJSONObject(index);

                if(item.has("Auth")) {
                    campaign.setAuth(item.getString("Auth"));
                }

                if(item.has("Desc")) {
                    campaign.setDesc(item.getString("Desc"));
                }

                // The value is skipped when its text is "null". When it is set, the same string is
                // stored both as the dialog constructor and as the initial dialog constructor.
                if((item.has("DialogConstructor")) && (!item.getString("DialogConstructor").equals("null"))) {
                    campaign.setDialogConstructor(item.getString("DialogConstructor"));
                    campaign.setInitialDialogConstructor(campaign.getDialogConstructor());
                }

                if(item.has("IconImgURL")) {
                    campaign.setIconImgUrl(item.getString("IconImgURL"));
                }

                // Every entry in Items becomes a RewardItem, in order. The name of the first entry
                // is also copied to the campaign. An empty Items array still sets an empty list.
                if(item.has("Items")) {
                    JSONArray items = item.getJSONArray("Items");
                    ArrayList rewardItems = new ArrayList(items.length());
                    if(items.length() > 0) {
                        for(int itemIndex = 0; itemIndex < items.length(); itemIndex++) {
                            RewardItem rewardItem = new RewardItem();
                            JSONObject itemJson = items.getJSONObject(itemIndex);

                            if(itemJson.has("ImageURL")) {
                                rewardItem.setImageUrl(itemJson.getString("ImageURL"));
                            }

                            if(itemJson.has("Name")) {
                                rewardItem.setName(itemJson.getString("Name"));
                            }

                            if(itemJson.has("ItemKey")) {
                                rewardItem.setItemKey(itemJson.getString("ItemKey"));
                            }

                            if(itemJson.has("Quantity")) {
                                rewardItem.setQuantity(itemJson.getString("Quantity"));
                            }

                            rewardItems.add(rewardItem);
                        }
                        if(items.getJSONObject(0).has("Name")) {
                            campaign.setFirstItemName(items.getJSONObject(0).getString("Name"));
                        }
                    }

                    campaign.setItems(rewardItems);
                }

                if(item.has("Key")) {
                    campaign.setKey(item.getString("Key"));
                }

                if(item.has("PackageName")) {
                    packageName = item.getString("PackageName");
                    campaign.setPackageName(packageName);
                }

                // This stays 1 only when the entry carries SocialCPI data. It decides below
                // whether the campaign goes to the front of the list.
                int socialCpi = 1;

                // With target packages given, the campaign is shown only if one of them is installed
                boolean targeted = true;

                // An error outside the per-package try leaves targeted at whatever value it had
                // reached.
                try {
                    if((item.has("TargetPackageName")) && (!item.isNull("TargetPackageName"))) {
                        String targets = item.getString("TargetPackageName");
                        if((targets != null) && (targets.length() > 0)) {
                            String[] targetPackages = targets.split(",");

                            if((targetPackages != null) && (targetPackages.length > 0)) {
                                // Once a target list is given, the campaign starts untargeted and
                                // becomes targeted at the first installed package. For "a.b, c.d",
                                // the entries are trimmed to "a.b" and "c.d"; if only c.d is
                                // installed, targeted ends true. Blank entries are skipped, so " ,
                                // " leaves it false.
                                targeted = false;

                                for(int packageIndex = 0; packageIndex < targetPackages.length; packageIndex++) {
                                    targetPackages[packageIndex] = targetPackages[packageIndex].trim();

                                    try {
                                        if((targetPackages[packageIndex] != null) && (targetPackages[packageIndex].length() > 0)) {
                                            targeted = CampaignListParser.isPackageInstalled(context, targetPackages[packageIndex]);
                                            if(targeted) {
                                                break;
                                            }
                                        }
                                    }
                                    catch(Exception e) {
                                        // A failure while checking one target counts as not
                                        // installed, and the loop goes on to the next entry.
                                        targeted = false;
                                    }
                                }
                            }
                        }
                    }
                }
                catch(Exception e) {
                }

                // Any installed detarget package hides the campaign
                try {
                    // Detargets are checked only for a campaign that is still targeted. With
                    // "x.y,z.w" and z.w installed, targeted becomes false and the loop stops.
                    if((targeted) && (item.has("DetargetPackageName")) && (!item.isNull("DetargetPackageName"))) {
                        String detargets = item.getString("DetargetPackageName");
                        if((detargets != null) && (detargets.length() > 0)) {
                            String[] detargetPackages = detargets.split(",");
                            if((detargetPackages != null) && (detargetPackages.length > 0)) {
                                for(int packageIndex = 0; packageIndex < detargetPackages.length; packageIndex++) {
                                    detargetPackages[packageIndex] = detargetPackages[packageIndex].trim();

                                    try {
                                        if((detargetPackages[packageIndex] != null) && (detargetPackages[packageIndex].length() > 0) && (CampaignListParser.isPackageInstalled(context, detargetPackages[packageIndex]))) {
                                            targeted = false;
                                            break;
                                        }
                                    }
                                    catch(Exception e) {
                                        // An error while checking one detarget entry sets targeted
                                        // back to true, and the loop goes on to the next entry.
                                        targeted = true;
                                    }
                                }
                            }
                        }
                    }
                }
                catch(Exception e) {
                }

                if(item.has("Title")) {
                    campaign.setTitle(item.getString("Title"));
                }

                // CSType holds a nested JSON object given as text. It is skipped when the text
                // contains "null"; otherwise it is parsed again to read Code and Source.
                if((item.has("CSType")) && (!item.getString("CSType").contains("null"))) {
                    JSONObject csType = new JSONObject(item.getString("CSType"));
                    if(csType.has("Code")) {
                        campaign.setCsTypeCode(csType.getInt("Code"));
                    }

                    if(csType.has("Source")) {
                        campaign.setCsTypeSource(csType.getString("Source"));
                    }
                }

                if(item.has("CampaignTypeCode")) {
                    campaignTypeCode = item.getInt("CampaignTypeCode");
                    campaign.setCampaignTypeCode(campaignTypeCode);
                }

                if(item.has("UseWebBridgeURL")) {
                    campaign.setUseWebBridgeUrl(item.getBoolean("UseWebBridgeURL"));
                }

                if(item.has("WebBridgeURL")) {
                    campaign.setWebBridgeUrl(item.getString("WebBridgeURL"));
                }

                if(item.has("IsMediation")) {
                    campaign.setMediation(item.getBoolean("IsMediation"));
                }

                if(item.has("MediationRedirectURL")) {
                    campaign.setMediationRedirectUrl(item.getString("MediationRedirectURL"));
                }

                if(item.has("IsSpecialOffer")) {
                    campaign.setSpecialOffer(item.getBoolean("IsSpecialOffer"));
                }

                if(item.has("SpecialOfferImgURL")) {
                    campaign.setSpecialOfferImgUrl(item.getString("SpecialOfferImgURL"));
                }

                // SocialCPI is read like CSType. A missing value, or text containing "null",
                // clears the socialCpi flag.
                if((item.has("SocialCPI")) && (!item.getString("SocialCPI").contains("null"))) {
                    JSONObject socialCpiJson = new JSONObject(item.getString("SocialCPI"));
                    if(socialCpiJson.has("CompleteCount")) {
                        campaign.setCompleteCount(socialCpiJson.getInt("CompleteCount"));
                    }

                    if(socialCpiJson.has("RemainDay")) {
                        campaign.setRemainDay(socialCpiJson.getInt("RemainDay"));
                    }
                }
                else {
                    socialCpi = 0;
                }

                // Type 10 campaigns are listed only when their own package is installed;
                // campaigns with SocialCPI data go to the front of the list
                if(campaignTypeCode == 10) {
                    // Type 10 campaigns skip the target and detarget result and are kept only when
                    // their own package is installed.
                    if(CampaignListParser.isPackageInstalled(context, packageName)) {
                        ((List)campaignList).add(campaign);
                    }
                }
                else if(targeted) {
                    // Each SocialCPI campaign is put at index 0, so these campaigns come out in
                    // reverse order. For example, A (SocialCPI), B (plain) and C (SocialCPI) give
                    // [C, A, B].
                    if(socialCpi != 0) {
                        ((List)campaignList).add(0, campaign);
                    }
                    else {
                        ((List)campaignList).add(campaign);
                    }
                }
            }

            return ((List)campaignList);
        }
        catch(JSONException e) {
            // A JSON error is printed and falls through to the null return below; any other
            // exception returns null without printing.
            e.printStackTrace();
        }
        catch(Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Splits the comma-separated list and returns true at the first installed entry. It returns
     * false when no entry is installed or when the split or a check throws.
     */
    private static boolean hasInstalledPackage(Context ctx, String targetPackage) {
        try {
            String[] packages = targetPackage.split(",");
            for(int index = 0; index < packages.length; ++index) {
                if(CampaignListParser.isPackageInstalled(ctx, packages[index])) {
                    return true;
                }
            }

            return false;
        }
        catch(Exception e) {
        }

        return false;
    }

    /**
     * getApplicationInfo throws when the package is not installed. Any exception, including one
     * from a null name, is read as not installed.
     */
    private static boolean isPackageInstalled(Context ctx, String targetPackage) {
        try {
            ctx.getPackageManager().getApplicationInfo(targetPackage, 0);

            return true;
        }
        catch(Exception e) {

            return false;
        }
    }
}
