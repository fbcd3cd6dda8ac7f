/*
 * Turns a JSON campaign-detail response into a CampaignDetail, reading each known key only when
 * the key is present. The status keys (Result, ResultCode, ResultMsg) and IsTest are read first,
 * and the campaign fields are filled only when Result is true. IsTest is written into the shared
 * static AdPopcornBase.isTestMode, so each call can change test mode for the rest of the program.
 */
package com.igaworks.adpopcorn.cores.parser;

import com.igaworks.adpopcorn.cores.AdPopcornBase;
import com.igaworks.adpopcorn.cores.model.CampaignDetail;

import org.json.JSONObject;

public class CampaignJsonParser {
    public CampaignJsonParser() {
        super();
    }

    /**
     * Never returns null. On malformed JSON or a value of the wrong type, the exception is printed
     * and the partly filled detail is returned, keeping every setter that ran before the failure.
     */
    public static CampaignDetail parseCampaignDetail(String response) {
        CampaignDetail detail = new CampaignDetail();

        try
        {
            // Result is set false before parsing, so a response that fails to parse or has no
            // Result key still reports failure.
            detail.setResult(false);

            JSONObject json = new JSONObject(response);
            boolean result;
            if(json.has("Result")) {
                result = json.getBoolean("Result");
                detail.setResult(result);
            }
            else {
                // Only the local flag changes here; the detail keeps the false set above.
                result = false;
            }

            if(json.has("IsTest")) {
                // This runs before the Result check, so even a failed response updates the global
                // test-mode flag.
                AdPopcornBase.isTestMode = json.getBoolean("IsTest");
            }

            if(json.has("ResultCode")) {
                detail.setResultCode(json.getInt("ResultCode"));
            }

            if(json.has("ResultMsg")) {
                detail.setResultMsg(json.getString("ResultMsg"));
            }

            // On failure only the status fields are filled. For example,
            // {"Result":false,"ResultCode":500} gives result false and code 500, and no campaign
            // field is read.
            if(!result) {
                return detail;
            }

            if(json.has("Auth")) {
                detail.setAuth(json.getString("Auth"));
            }

            if(json.has("CampaignDesc")) {
                detail.setCampaignDesc(json.getString("CampaignDesc"));
            }

            if(json.has("CampaignName")) {
                detail.setCampaignName(json.getString("CampaignName"));
            }

            if(json.has("EarnedRewardQuantity")) {
                detail.setEarnedRewardQuantity(json.getString("EarnedRewardQuantity"));
            }

            if(json.has("HasRanking")) {
                detail.setHasRanking(json.getBoolean("HasRanking"));
            }

            if(json.has("HostTrackingURL")) {
                detail.setHostTrackingUrl(json.getString("HostTrackingURL"));
            }

            if(json.has("IconImgURL")) {
                detail.setIconImgUrl(json.getString("IconImgURL"));
            }

            if(json.has("InvitedCnt")) {
                detail.setInvitedCnt(json.getInt("InvitedCnt"));
            }

            if(json.has("MaxCnt")) {
                detail.setMaxCnt(json.getInt("MaxCnt"));
            }

            if(json.has("Period")) {
                detail.setPeriod(json.getString("Period"));
            }

            if(json.has("Platform")) {
                detail.setPlatform(json.getString("Platform"));
            }

            if(json.has("PromotingContent")) {
                detail.setPromotingContent(json.getString("PromotingContent"));
            }

            if(json.has("PromotingDesc")) {
                detail.setPromotingDesc(json.getString("PromotingDesc"));
            }

            if(json.has("PromotingMsg")) {
                detail.setPromotingMsg(json.getString("PromotingMsg"));
            }

            if(json.has("RewardImgURL")) {
                detail.setRewardImgUrl(json.getString("RewardImgURL"));
            }

            if(json.has("RewardQuantity")) {
                detail.setRewardQuantity(json.getString("RewardQuantity"));
            }

            if(json.has("RewardUnit")) {
                detail.setRewardUnit(json.getString("RewardUnit"));
            }

            if(json.has("TypeCode")) {
                detail.setTypeCode(json.getInt("TypeCode"));
            }
            // CampaignKey and RewardConditionTypeCode are read the same way as the fields above; a
            // missing key leaves the detail's default.
            if(json.has("CampaignKey")) {
                detail.setCampaignKey(json.getString("CampaignKey"));
            }
            if(json.has("RewardConditionTypeCode")) {
                detail.setRewardConditionTypeCode(json.getInt("RewardConditionTypeCode"));
            }

        }
        catch(Exception e) {
            // The exception is swallowed after printing, and control falls through to return the
            // detail as far as it was filled.
            e.printStackTrace();
        }


        return detail;
    }
}
