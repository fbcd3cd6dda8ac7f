package com.teltarix;

import com.teltarix.core.PlatformApi;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JSONValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Invitations to the game for the Kakao player's friends who do not play it yet. eventId names
 * the game's invitation event (0: none).
 */
public final class KGKakaoInvitation {

    private KGKakaoInvitation() {}

    public static void loadInvitableFriendProfiles(int eventId, int offset, int limit,
                                                   KGResultCallback<KGKakaoProfile.KGKakaoFriendsResponse> callback) {
        // Numbers are sent as decimal strings, e.g. eventId 0 as "0".
        Map<String, String> params = new HashMap<>();
        params.put("event_id", String.valueOf(eventId));
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PlatformApi.requestAsync("GET", "/v1/invitation/friends", params, true, new PlatformApi.Reader<KGKakaoProfile.KGKakaoFriendsResponse>() {
            @Override
            public KGKakaoProfile.KGKakaoFriendsResponse read(JSONObject json) {
                List<KGKakaoProfile> profiles = new ArrayList<>();
                // A missing "profiles" list throws here, and each entry must be a JSON object.
                for (Object profile : (List<?>) json.get("profiles")) {
                    profiles.add(new KGKakaoProfile((JSONObject) profile));
                }
                // totalCount counts all invitable friends, not just this page.
                return new KGKakaoProfile.KGKakaoFriendsResponse(profiles, ((Number) json.get("totalCount")).intValue());
            }
        }, callback);
    }

    /** Sends the message template, filled with the arguments, to the friend in KakaoTalk. */
    public static void sendInviteMessage(int eventId, KGKakaoProfile friend, String templateId, Map<String, String> templateArgs,
                                         KGResultCallback<Void> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("event_id", String.valueOf(eventId));
        // friend must not be null; its member key names the receiver.
        params.put("member_key", friend.getMemberKey());
        params.put("template_id", templateId);
        // Arguments travel as one JSON string; null arguments are sent as "{}", so the template
        // gets no values.
        params.put("template_args", JSONValue.toJSONString(templateArgs == null ? new HashMap<String, String>() : templateArgs));
        PlatformApi.requestAsync("POST", "/v1/invitation/send", params, true, new PlatformApi.Reader<Void>() {
            @Override
            public Void read(JSONObject json) {
                // Nothing is read from the answer; success carries null content.
                return null;
            }
        }, callback);
    }
}
