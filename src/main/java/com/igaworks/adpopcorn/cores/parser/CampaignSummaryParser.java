/*
 * Parses a campaign-summary JSON response into a list of CampaignSummary objects, one per entry in
 * Campaigns, with no filtering and in response order. Every field is read only when its key is
 * present and not JSON null. The three nested blocks (DailyPlayInfo, DailyRetentionInfo, MainInfo)
 * are taken as text and parsed again as objects. Each summary is marked installed by asking the
 * PackageManager. parseResult and parseResultCode read only the status keys of a response.
 */
package com.igaworks.adpopcorn.cores.parser;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.igaworks.adpopcorn.cores.model.CampaignSummary;

public class CampaignSummaryParser {

    public CampaignSummaryParser() {
        super();
    }

    /**
     * Returns null when Result is false or missing, when Campaigns is missing or empty, or when
     * any parsing step throws. One bad entry therefore discards the whole list, not just that
     * entry.
     */
    public static ArrayList parseCampaigns(Context context, String response) {
        try
        {
            JSONObject root = new JSONObject(response);
            // A missing Result counts as failure
            if(root.has("Result") ? !root.getBoolean("Result") : true) {
                return null;
            }

            // A missing Campaigns key throws, which is caught below and gives null.
            if(root.getJSONArray("Campaigns").length() <= 0) {
                return null;
            }

            // The array is re-read from its text form before the entries are walked.
            JSONArray campaigns = new JSONArray(root.getString("Campaigns"));
            ArrayList summaries = new ArrayList(campaigns.length());

            for(int index = 0; index < campaigns.length(); index++) {
                CampaignSummary summary = new CampaignSummary();
                JSONObject item = campaigns.getJSONObject(index);

                if((item.has("BannerImgURL")) && (!item.isNull("BannerImgURL"))) {
                    summary.setBannerImgUrl(item.getString("BannerImgURL"));
                }

                if((item.has("IconImgURL")) && (!item.isNull("IconImgURL"))) {
                    summary.setIconImgUrl(item.getString("IconImgURL"));
                }

                if((item.has("PackageName")) && (!item.isNull("PackageName"))) {
                    summary.setPackageName(item.getString("PackageName"));
                    // The installed flag is set only when a package name is given: first false,
                    // then true when the package is found on the device.
                    summary.setInstalled(false);
                    if(CampaignSummaryParser.isPackageInstalled(context, item.getString("PackageName"))) {
                        summary.setInstalled(true);
                    }
                }

                if((item.has("RemainDay")) && (!item.isNull("RemainDay"))) {
                    // RemainDay and the reward counts below are kept as strings, as the response
                    // gives them.
                    summary.setRemainDay(item.getString("RemainDay"));
                }

                if((item.has("RewardUnit")) && (!item.isNull("RewardUnit"))) {
                    summary.setRewardUnit(item.getString("RewardUnit"));
                }

                if((item.has("Title")) && (!item.isNull("Title"))) {
                    summary.setTitle(item.getString("Title"));
                }

                if((item.has("TodayRewarded")) && (!item.isNull("TodayRewarded"))) {
                    summary.setTodayRewarded(item.getString("TodayRewarded"));
                }

                if((item.has("TotalRewardQuantity")) && (!item.isNull("TotalRewardQuantity"))) {
                    summary.setTotalRewardQuantity(item.getString("TotalRewardQuantity"));
                }

                if((item.has("TotalRewarded")) && (!item.isNull("TotalRewarded"))) {
                    summary.setTotalRewarded(item.getString("TotalRewarded"));
                }

                if((item.has("DailyPlayInfo")) && (!item.isNull("DailyPlayInfo"))) {
                    // A DailyPlayInfo value whose text is not a JSON object throws here and makes
                    // the whole call return null.
                    JSONObject dailyPlay = new JSONObject(item.getString("DailyPlayInfo"));
                    if((dailyPlay.has("CompletedDay")) && (!dailyPlay.isNull("CompletedDay"))) {
                        summary.setDailyPlayCompletedDay(dailyPlay.getInt("CompletedDay"));
                    }

                    if((dailyPlay.has("DailyReward")) && (!dailyPlay.isNull("DailyReward"))) {
                        summary.setDailyPlayReward(dailyPlay.getString("DailyReward"));
                    }

                    if((dailyPlay.has("IsComplete")) && (!dailyPlay.isNull("IsComplete"))) {
                        summary.setDailyPlayComplete(dailyPlay.getBoolean("IsComplete"));
                    }

                    if((dailyPlay.has("IsEnable")) && (!dailyPlay.isNull("IsEnable"))) {
                        summary.setDailyPlayEnabled(dailyPlay.getBoolean("IsEnable"));
                    }

                    if((dailyPlay.has("MaxDay")) && (!dailyPlay.isNull("MaxDay"))) {
                        summary.setDailyPlayMaxDay(dailyPlay.getInt("MaxDay"));
                    }

                    if((dailyPlay.has("MinPlayMinutes")) && (!dailyPlay.isNull("MinPlayMinutes"))) {
                        summary.setMinPlayMinutes(dailyPlay.getInt("MinPlayMinutes"));
                    }
                }

                if((item.has("DailyRetentionInfo")) && (!item.isNull("DailyRetentionInfo"))) {
                    // This block is read the same way as DailyPlayInfo; each sub-key is set only
                    // when it is present and not null.
                    JSONObject dailyRetention = new JSONObject(item.getString("DailyRetentionInfo"));
                    if((dailyRetention.has("Auth")) && (!dailyRetention.isNull("Auth"))) {
                        summary.setRetentionAuth(dailyRetention.getString("Auth"));
                    }

                    if((dailyRetention.has("CompletedDay")) && (!dailyRetention.isNull("CompletedDay"))) {
                        summary.setRetentionCompletedDay(dailyRetention.getInt("CompletedDay"));
                    }

                    if((dailyRetention.has("DailyReward")) && (!dailyRetention.isNull("DailyReward"))) {
                        summary.setRetentionDailyReward(dailyRetention.getString("DailyReward"));
                    }

                    if((dailyRetention.has("IsComplete")) && (!dailyRetention.isNull("IsComplete"))) {
                        summary.setRetentionComplete(dailyRetention.getBoolean("IsComplete"));
                    }
                    if((dailyRetention.has("IsEnable")) && (!dailyRetention.isNull("IsEnable"))) {
                        summary.setRetentionEnabled(dailyRetention.getBoolean("IsEnable"));
                    }

                    if((dailyRetention.has("Key")) && (!dailyRetention.isNull("Key"))) {
                        summary.setRetentionKey(dailyRetention.getString("Key"));
                    }

                    if((dailyRetention.has("MaxDay")) && (!dailyRetention.isNull("MaxDay"))) {
                        summary.setRetentionMaxDay(dailyRetention.getInt("MaxDay"));
                    }
                }

                if((item.has("MainInfo")) && (!item.isNull("MainInfo"))) {
                    // MainInfo follows the same pattern. PartiType is read as an int, so a
                    // non-numeric value fails the whole parse.
                    JSONObject mainInfo = new JSONObject(item.getString("MainInfo"));
                    if((mainInfo.has("Auth")) && (!mainInfo.isNull("Auth"))) {
                        summary.setMainAuth(mainInfo.getString("Auth"));
                    }

                    if((mainInfo.has("IsComplete")) && (!mainInfo.isNull("IsComplete"))) {
                        summary.setMainComplete(mainInfo.getBoolean("IsComplete"));
                    }

                    if((mainInfo.has("IsEnable")) && (!mainInfo.isNull("IsEnable"))) {
                        summary.setMainEnabled(mainInfo.getBoolean("IsEnable"));
                    }

                    if((mainInfo.has("Key")) && (!mainInfo.isNull("Key"))) {
                        summary.setMainKey(mainInfo.getString("Key"));
                    }

                    if((mainInfo.has("RewardQuantity")) && (!mainInfo.isNull("RewardQuantity"))) {
                        summary.setMainRewardQuantity(mainInfo.getString("RewardQuantity"));
                    }

                    if((mainInfo.has("PartiType")) && (!mainInfo.isNull("PartiType"))) {
                        summary.setPartiType(mainInfo.getInt("PartiType"));
                    }
                }

                // Every entry is added, even one that has none of the keys above.
                summaries.add(summary);
            }

            return summaries;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the Result flag. It returns false when the key is missing or the text is not valid
     * JSON; for example, {"ResultCode":3} gives false.
     */
    public static boolean parseResult(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if(json.has("Result")) {
                return json.getBoolean("Result");
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns ResultCode, or 0 when the key is missing or the JSON cannot be parsed.
     */
    public static int parseResultCode(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if(json.has("ResultCode")) {
                return json.getInt("ResultCode");
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Any exception from the lookup, including the not-found case, is read as not installed.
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
