package kr.co.callalin.toy.android.ui.board.view;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

/**
 * Gets the community home's banner the player taps.
 */
public interface NXPCommunityBannerListener {
    /**
     * Receives the tapped banner itself, not its position.
     */
    void onClickBanner(NXToyCommunityBanner banner);
}
