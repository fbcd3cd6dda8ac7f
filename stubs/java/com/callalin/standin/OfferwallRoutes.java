package com.callalin.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN, not the real offerwall server: the routes the offerwall SDK (com.igaworks.adpopcorn)
 * calls, answering from a small campaign list of one game (app key "examplegamekey").
 * <ul>
 * <li>POST .../AppointedCampaignBEQ (Base64 query with campaign_key): one campaign, 1000 if there
 * is none, 2000 once it was joined.</li>
 * <li>POST .../InhousePromotingOffersBEQ (Base64 query): the game's invite promotion, 1000 for
 * another app key.</li>
 * <li>POST .../OffersBEQ ("q=" Base64 query with page_idx): a page of the offer list.</li>
 * <li>GET .../Join?authKey=: joins a campaign once and answers its install link.</li>
 * <li>GET .../GetPromotingCampaignRankingInfo?authkey=: the user's rank among the inviters.</li>
 * </ul>
 */
public final class OfferwallRoutes implements StandInServer.Routes {

    static final String APP_KEY = "examplegamekey";
    static final int PAGE_SIZE = 2;

    private static final Gson GSON = new Gson();

    private final List<Map<String, Object>> campaigns = Arrays.asList(
            campaign("cpi-puzzle", "Puzzle Land", 6, "com.example.puzzleland", "Install and run the game", "100 Gold"),
            campaign("cpe-racing", "Racing Star", 4, "com.example.racingstar", "Reach level 5", "50 Gold", "1 Car"),
            campaign("video-trailer", "Watch a trailer", 16, "com.example.trailer", "Watch to the end", "10 Gold"));
    private final Set<String> joined = new HashSet<>();
    private final int invited = 3;
    private final List<Integer> otherInviters = Arrays.asList(5, 2, 1);

    @Override
    public void register(StandInServer server) {
        server.route("/ap/v3/sdk/media/mediaservice.svc/", this::media);
        server.route("/adpopcorn/2/Api/Media/MediaService.svc/GetPromotingCampaignRankingInfo", this::ranking);
    }

    private static Map<String, Object> campaign(String key, String title, int type, String packageName, String condition, String... rewards) {
        Map<String, Object> desc = new LinkedHashMap<>();
        desc.put("CampaignDescription", title + " is a game of the example network.");
        desc.put("ParticipationStep", "1. Install " + title + "\n2. " + condition);
        desc.put("RewardCondition", condition);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String reward : rewards) {
            items.add(Map.of("Name", reward, "Quantity", reward.split(" ")[0], "ItemKey", key + "-" + items.size(), "ImageURL", ""));
        }
        Map<String, Object> campaign = new LinkedHashMap<>();
        campaign.put("Key", key);
        campaign.put("Auth", "auth-" + key);
        campaign.put("Title", title);
        campaign.put("Desc", GSON.toJson(desc));
        campaign.put("IconImgURL", "");
        campaign.put("PackageName", packageName);
        campaign.put("CampaignTypeCode", type);
        campaign.put("Items", items);
        return campaign;
    }

    private synchronized void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        if (call.equals("Join")) {
            join(exchange);
            return;
        }
        String body = new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8);
        if (body.startsWith("q=")) {
            body = body.substring(2);
        }
        Map<String, String> query = parse(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!APP_KEY.equals(query.get("media_key"))) {
            answer.put("Result", false);
            answer.put("ResultCode", 1000);
            answer.put("ResultMsg", "No campaign for this app.");
        } else if (call.equals("AppointedCampaignBEQ")) {
            appointed(query.get("campaign_key"), answer);
        } else if (call.equals("InhousePromotingOffersBEQ")) {
            promotion(answer);
        } else if (call.equals("OffersBEQ")) {
            offers(Integer.parseInt(query.getOrDefault("page_idx", "1")), answer);
        } else {
            StandInServer.respond(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StandInServer.respondJson(exchange, 200, GSON.toJson(answer));
    }

    private void appointed(String key, Map<String, Object> answer) {
        Map<String, Object> campaign = find("Key", key);
        answer.put("Result", campaign != null && !joined.contains(campaign.get("Auth")));
        answer.put("ResultCode", campaign == null ? 1000 : joined.contains(campaign.get("Auth")) ? 2000 : 1);
        answer.put("ResultMsg", "");
        if (Boolean.TRUE.equals(answer.get("Result"))) {
            answer.put("Campaign", campaign);
        }
    }

    private void promotion(Map<String, Object> answer) {
        answer.put("Result", true);
        answer.put("ResultCode", 1);
        answer.put("ResultMsg", "");
        answer.put("CampaignKey", "promo-invite");
        answer.put("Auth", "auth-promo-invite");
        answer.put("CampaignName", "Example Game");
        answer.put("CampaignDesc", "Invite friends to the example game");
        answer.put("IconImgURL", "");
        answer.put("RewardImgURL", "");
        answer.put("RewardQuantity", "100");
        answer.put("RewardUnit", "Gold");
        answer.put("EarnedRewardQuantity", String.valueOf(invited * 100));
        answer.put("InvitedCnt", invited);
        answer.put("MaxCnt", 10);
        answer.put("HasRanking", true);
        answer.put("Period", "this month");
        answer.put("PromotingDesc", "Invite your friends");
        answer.put("PromotingContent", "https://install.example/examplegame?code=EXAMPLE-INVITE-42");
        answer.put("PromotingMsg", "Play the example game with me! Code EXAMPLE-INVITE-42");
        answer.put("HostTrackingURL", "https://install.example/examplegame?code=EXAMPLE-INVITE-42");
        answer.put("TypeCode", 1);
        answer.put("RewardConditionTypeCode", 1);
        answer.put("Platform", "android");
    }

    private void offers(int page, Map<String, Object> answer) {
        int from = Math.min((page - 1) * PAGE_SIZE, campaigns.size());
        answer.put("Result", true);
        answer.put("ResultCode", 1);
        answer.put("TotalPageIdx", (campaigns.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        answer.put("IsCouponEnable", false);
        answer.put("Campaigns", campaigns.subList(from, Math.min(from + PAGE_SIZE, campaigns.size())));
    }

    private synchronized void join(HttpExchange exchange) throws IOException {
        String auth = parse(exchange.getRequestURI().getRawQuery()).get("authKey");
        Map<String, Object> campaign = find("Auth", auth);
        Map<String, Object> answer = new LinkedHashMap<>();
        boolean first = campaign != null && joined.add(auth);
        answer.put("Result", first);
        answer.put("ResultMsg", campaign == null ? "This campaign has ended." : first ? "" : "You have already joined this campaign.");
        answer.put("RedirectURL", first ? "market://details?id=" + campaign.get("PackageName") : "");
        StandInServer.respondJson(exchange, 200, GSON.toJson(answer));
    }

    private void ranking(HttpExchange exchange) throws IOException {
        String auth = parse(exchange.getRequestURI().getRawQuery()).get("authkey");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Result", "auth-promo-invite".equals(auth));
        int rank = 1 + (int) otherInviters.stream().filter(count -> count > invited).count();
        answer.put("ResultMsg", "You are number " + rank + " of " + (otherInviters.size() + 1) + " with " + invited + " friends.");
        StandInServer.respondJson(exchange, 200, GSON.toJson(answer));
    }

    private Map<String, Object> find(String field, String value) {
        for (Map<String, Object> campaign : campaigns) {
            if (campaign.get(field).equals(value)) {
                return campaign;
            }
        }
        return null;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query == null) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
