package com.teltarix;

import com.teltarix.util.json.JSONObject;

import java.util.List;

/**
 * The Kakao profile of a player or of a friend.
 */
public class KGKakaoProfile extends KGIdpProfile {

    private final String memberKey;
    private final String nickname;
    private final String profileImageUrl;
    private final String thumbnailImageUrl;
    private final boolean allowedMessage;
    private final int remainingInviteCount;
    private final int remainingGroupMessageCount;

    KGKakaoProfile(JSONObject json) {
        // The IDP code is read first: a profile without a known code throws before any Kakao field
        // is read.
        super(json);
        this.memberKey = (String) json.get("memberKey");
        this.nickname = (String) json.get("nickname");
        this.profileImageUrl = (String) json.get("profileImageUrl");
        this.thumbnailImageUrl = (String) json.get("thumbnailImageUrl");
        // Only a JSON true counts; a missing or any other value reads as false.
        this.allowedMessage = Boolean.TRUE.equals(json.get("allowedMessage"));
        this.remainingInviteCount = toInt(json.get("remainingInviteCount"));
        this.remainingGroupMessageCount = toInt(json.get("remainingGroupMessageCount"));
    }

    /**
     * A missing count reads as 0; any JSON number is cut to an int, e.g. 3.7 gives 3.
     */
    private static int toInt(Object number) {
        return number == null ? 0 : ((Number) number).intValue();
    }

    public String getMemberKey() {
        return memberKey;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public boolean isAllowedMessage() {
        return allowedMessage;
    }

    public int getRemainingInviteCount() {
        return remainingInviteCount;
    }

    public int getRemainingGroupMessageCount() {
        return remainingGroupMessageCount;
    }

    /** A page of Kakao friends, with the count of all of them. */
    public static class KGKakaoFriendsResponse {
        private final List<KGKakaoProfile> friendList;
        private final int totalCount;

        KGKakaoFriendsResponse(List<KGKakaoProfile> friendList, int totalCount) {
            this.friendList = friendList;
            this.totalCount = totalCount;
        }

        /**
         * The list passed to the constructor, not a copy.
         */
        public List<KGKakaoProfile> getFriendList() {
            return friendList;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }
}
