package com.callalin.standin;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * STAND-IN, not the real servers: the community server under /community (the community info
 * request, the board pages and banner images), the Eve pages under /eve (the event domain is the
 * stand-in's URL) and the page server's web pages under /page (offerwall, its help, help center
 * and any other page). Pages are plain HTML with the JS calls the real pages make.
 * <p>
 * State: the games' communities by client id (home type and banner metas), a maintenance switch,
 * the Eve placements and the offerwall's games.
 */
public final class WebRoutes implements StandInServer.Routes {

    private static final class Community {
        final String homeType;
        final List<String> bannerMetas;

        Community(String homeType, List<String> bannerMetas) {
            this.homeType = homeType;
            this.bannerMetas = bannerMetas;
        }
    }

    private static final Map<String, Community> COMMUNITIES = new ConcurrentHashMap<>();
    private static final Map<String, String> PLACEMENTS = new ConcurrentHashMap<>();
    private static final Map<String, String> OFFERWALL_GAMES = new ConcurrentHashMap<>();
    private static final List<String> COMMUNITY_REQUESTS = new CopyOnWriteArrayList<>();
    private static volatile boolean communityMaintenance;


    /** The game of this client id gets a community of this home type (TYPE1..TYPE4), one banner per meta. */
    public static void openCommunity(String clientId, String homeType, List<String> bannerMetas) {
        COMMUNITIES.put(clientId, new Community(homeType, bannerMetas));
    }

    public static void setCommunityMaintenance(boolean maintenance) {
        communityMaintenance = maintenance;
    }

    /** The query strings of the community info requests served so far. */
    public static List<String> communityRequests() {
        return COMMUNITY_REQUESTS;
    }

    /** An Eve placement whose page offers this product. */
    public static void addPlacement(String placementId, String productId) {
        PLACEMENTS.put(placementId, productId);
    }

    public static void addOfferwallGame(String name, String packageName) {
        OFFERWALL_GAMES.put(name, packageName);
    }

    @Override
    public void register(StandInServer server) {
        server.route("/community/", this::community);
        server.route("/eve/ui/placements/", this::eve);
        server.route("/page/", this::page);
    }

    private void community(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (path.startsWith("/community/banner/")) {
            // A grey picture, the banners' image.
            BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64 * 32; x++) {
                image.setRGB(x % 64, x / 64, 0x9E9E9E);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StandInServer.respond(exchange, 200, "image/png", png.toByteArray());
        } else if (path.equals("/community/api/v1/community")) {
            COMMUNITY_REQUESTS.add(query);
            communityInfo(exchange, query(exchange, "clientID"));
        } else {
            html(exchange, "Community " + path.substring("/community".length()), "<p>" + query + "</p>");
        }
    }

    private void communityInfo(HttpExchange exchange, String clientId) throws IOException {
        JsonObject answer = new JsonObject();
        if (communityMaintenance) {
            answer.addProperty("errorCode", NXToyErrorCode.COMMUNITY_MAINTENANCE.getCode());
            answer.addProperty("error", "The community is under maintenance.");
            answer.addProperty("errorDescription", "maintenance");
            StandInServer.respondJson(exchange, 503, answer.toString());
            return;
        }
        Community community = COMMUNITIES.get(clientId);
        if (community == null) {
            // The community server's own code for a game without a community.
            answer.addProperty("errorCode", 4);
            answer.addProperty("error", "No community.");
            answer.addProperty("errorDescription", "clientID " + clientId);
            StandInServer.respondJson(exchange, 404, answer.toString());
            return;
        }

        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/community/banner/";
        JsonArray banners = new JsonArray();
        JsonArray threads = new JsonArray();
        for (int i = 0; i < community.bannerMetas.size(); i++) {
            JsonObject banner = new JsonObject();
            banner.addProperty("bannerId", i + 1);
            banner.addProperty("linkType", "META");
            banner.addProperty("linkValue", community.bannerMetas.get(i));
            banner.addProperty("verticalImageUrl", base + (i + 1) + ".png");
            banner.addProperty("horizontalImageUrl", base + (i + 1) + ".png");
            banners.add(banner);
            JsonObject thread = new JsonObject();
            thread.addProperty("threadId", i + 1);
            thread.addProperty("title", "Thread " + (i + 1));
            threads.add(thread);
        }
        JsonObject place1 = new JsonObject();
        place1.add("banners", banners);
        JsonObject place2 = new JsonObject();
        place2.add("banners", banners);
        place2.add("threads", threads);
        JsonObject home = new JsonObject();
        home.addProperty("communityHomeType", community.homeType);
        home.add("place1", place1);
        home.add("place2", place2);
        answer.addProperty("errorCode", 0);
        answer.add("communityHome", home);
        answer.addProperty("userTitle", "Posts");
        StandInServer.respondJson(exchange, 200, answer.toString());
    }

    /** /eve/ui/placements/{id}/index.html: the page asks for the user, shows the product and links back. */
    private void eve(HttpExchange exchange) throws IOException {
        String placementId = exchange.getRequestURI().getPath().split("/")[4];
        String productId = PLACEMENTS.get(placementId);
        if (productId == null) {
            html(exchange, "Eve", "<script>Eve.callback('" + NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode() + "', '');</script>");
            return;
        }
        html(exchange, "Eve " + placementId,
                "<p id='user'></p>"
                + "<button onclick=\"Eve.billingPayment('" + productId + "', 'onPayment')\">Buy " + productId + "</button>"
                + "<button onclick=\"Eve.openLink('{&quot;linkType&quot;:1,&quot;meta&quot;:&quot;" + placementId + "&quot;}', 'onLink')\">Reward</button>"
                + "<button onclick=\"Eve.dismissWebView('')\">Close</button>"
                + "<script>function onUserInfo(info) { document.getElementById('user').textContent = info; }"
                + " function onPayment(result) { alert(result); } function onLink(result) { alert(result); }"
                + " Eve.getUserInfo('onUserInfo');</script>");
    }

    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/page/offerwall")) {
            StringBuilder games = new StringBuilder();
            for (Map.Entry<String, String> game : OFFERWALL_GAMES.entrySet()) {
                games.append("<button onclick=\"Offerwall.CallOnTargetGame('").append(game.getKey()).append("', '")
                        .append(game.getValue()).append("')\">").append(game.getKey()).append("</button>");
            }
            html(exchange, "Offerwall", games.toString());
        } else if (path.equals("/page/offerwall/help")) {
            html(exchange, "Offerwall help", "<p>Play a game to get its reward.</p>");
        } else {
            html(exchange, "Page " + path.substring("/page".length()), "<p>" + exchange.getRequestURI().getRawQuery() + "</p>");
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static void html(HttpExchange exchange, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        StandInServer.respond(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
