package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.sns.result.model.NXPKakaoFriendInfo;

/**
 * A page of the Kakao player's friends (who play the game, or who may be invited).
 */
public class NXPKakaoFriendsResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    /**
     * The only constructor here that also takes a request tag.
     */
    public NXPKakaoFriendsResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }

    public static class ResultSet {
        /**
         * Null until filled, unlike result itself, which starts non-null.
         */
        public List<NXPKakaoFriendInfo> friends;
        public int totalCount;
        /**
         * Tells whether another page follows. It is false by default, so an unfilled answer reads
         * as the last page.
         */
        public boolean hasNext;
    }

    public NXPKakaoFriendsResult() {
    }

    public NXPKakaoFriendsResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPKakaoFriendsResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
