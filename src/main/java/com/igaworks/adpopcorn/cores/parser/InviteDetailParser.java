/*
 * Turns a JSON invite-detail response into an InviteDetail, using the same pattern as the
 * campaign-detail parser: status keys first, then the invite fields only when Result is true. Each
 * field is set only when its key is present.
 */
package com.igaworks.adpopcorn.cores.parser;

import com.igaworks.adpopcorn.cores.model.InviteDetail;

import org.json.JSONObject;

public class InviteDetailParser {
    public InviteDetailParser() {
        super();
    }

    /**
     * Never returns null. On a parse or type error, the exception is printed and the detail is
     * returned with whatever fields were already set.
     */
    public static InviteDetail parseInviteDetail(String response) {
        InviteDetail detail = new InviteDetail();
        try
        {
            // Result starts false, so a response that fails to parse or lacks Result reports
            // failure.
            detail.setResult(false);
            JSONObject json = new JSONObject(response);

            boolean result;
            if(json.has("Result")) {
                result = json.getBoolean("Result");
                detail.setResult(result);
            }
            else {
                result = false;
            }

            if(json.has("ResultCode")) {
                detail.setResultCode(json.getInt("ResultCode"));
            }

            if(json.has("ResultMsg")) {
                detail.setResultMsg(json.getString("ResultMsg"));
            }

            // A failed response carries only Result, ResultCode and ResultMsg. For example,
            // {"Result":false,"ResultMsg":"x"} leaves every invite field at its default.
            if(!result) {
                return detail;
            }

            if(json.has("Auth")) {
                detail.setAuth(json.getString("Auth"));
            }

            if(json.has("Period")) {
                detail.setPeriod(json.getString("Period"));
            }

            if(json.has("Desc")) {
                detail.setDesc(json.getString("Desc"));
            }

            if(json.has("InvitedCnt")) {
                detail.setInvitedCnt(json.getInt("InvitedCnt"));
            }

            if(json.has("MaxCnt")) {
                detail.setMaxCnt(json.getInt("MaxCnt"));
            }

            if(json.has("EarnedRewardQuantity")) {
                detail.setEarnedRewardQuantity(json.getString("EarnedRewardQuantity"));
            }

            if(json.has("RewardUnit")) {
                detail.setRewardUnit(json.getString("RewardUnit"));
            }

            if(json.has("PromotingContent")) {

                detail.setPromotingContent(json.getString("PromotingContent"));
            }

            if(json.has("PromotingMsg")) {
                detail.setPromotingMsg(json.getString("PromotingMsg"));
            }

            if(json.has("TypeCode")) {
                detail.setTypeCode(json.getInt("TypeCode"));
            }

            if(json.has("HasRanking")) {
                detail.setHasRanking(json.getBoolean("HasRanking"));
            }

            if(json.has("RewardImgURL")) {
                detail.setRewardImgUrl(json.getString("RewardImgURL"));
            }

            if(json.has("HostTrackingURL")) {
                detail.setHostTrackingUrl(json.getString("HostTrackingURL"));
            }

            if(json.has("RemainQuantity")) {
                // RemainQuantity is read as an int, so a non-numeric value throws and ends
                // parsing, with all earlier fields already set.
                detail.setRemainQuantity(json.getInt("RemainQuantity"));
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }


        return detail;
    }
}
