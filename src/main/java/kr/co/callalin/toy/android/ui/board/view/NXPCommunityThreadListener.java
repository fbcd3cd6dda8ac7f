package kr.co.callalin.toy.android.ui.board.view;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

/**
 * Gets the community home's thread the player taps.
 */
public interface NXPCommunityThreadListener {
    /**
     * Receives the tapped thread itself, not its row index.
     */
    void onClickThread(NXToyCommunityThread thread);
}
