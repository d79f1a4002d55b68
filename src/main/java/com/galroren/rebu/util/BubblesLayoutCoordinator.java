package com.galroren.rebu.util;

/**
 * Follows the bubble that is dragged: its last position while it moves, and its release.
 */
final class BubblesLayoutCoordinator {
    int lastX, lastY;
    boolean dragging;

    void notifyBubblePositionChanged(BubbleLayout bubble, int x, int y) {
        lastX = x;
        lastY = y;
        dragging = true;
    }

    void notifyBubbleRelease(BubbleLayout bubble) {
        dragging = false;
    }
}
