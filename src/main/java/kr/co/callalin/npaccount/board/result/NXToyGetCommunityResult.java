package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;

/**
 * The community server's answer: the community home and the user's title on the board.
 */
public class NXToyGetCommunityResult extends NXToyResult {
    /**
     * Top-level fields, not under a result set like the other answers.
     */
    public NXToyCommunityHome communityHome;
    public String userTitle;
}
