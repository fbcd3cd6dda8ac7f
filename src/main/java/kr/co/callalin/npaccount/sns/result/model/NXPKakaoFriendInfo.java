package kr.co.callalin.npaccount.sns.result.model;

import java.util.List;

import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;

/**
 * A Kakao friend, with the friend's game meta info (for a friend who plays).
 */
public class NXPKakaoFriendInfo extends NXPKakaoUserInfo {
    /**
     * Not initialized here, so it is null unless the answer sets it.
     */
    public List<NXPGameMetaInfo> metaList;
}
