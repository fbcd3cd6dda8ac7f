package kr.co.callalin.npaccount.sns.result.model;

/**
 * A Kakao player's profile, with the user (npsn) it is connected to.
 */
public class NXPKakaoUserInfo {
    public long npsn;
    public String playerId;
    public String memberKey;
    public String nickname;
    public String profileImageUrl;
    public String thumbnailImageUrl;
    public String accessToken;
    public boolean isAllowedMessage;
    /**
     * Both counts default to 0, so an unfilled profile reads as none left.
     */
    public int remainingInviteCount;
    public int remainingGroupMessageCount;
}
