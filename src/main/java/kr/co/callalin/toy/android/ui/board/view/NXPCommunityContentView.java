package kr.co.callalin.toy.android.ui.board.view;

/**
 * A community tab's content that lays itself out for the screen's orientation.
 */
public interface NXPCommunityContentView {
    void setScreenOrientation(int orientation);
}
