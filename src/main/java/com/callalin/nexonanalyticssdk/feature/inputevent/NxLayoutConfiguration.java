package com.callalin.nexonanalyticssdk.feature.inputevent;

/**
 * The right and bottom edges of the game's window content after a layout.
 */
public class NxLayoutConfiguration {
    /**
     * Taken from the decor view's new right and bottom on each layout change.
     */
    private final int right;
    private final int bottom;

    public NxLayoutConfiguration(int right, int bottom) {
        this.right = right;
        this.bottom = bottom;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
