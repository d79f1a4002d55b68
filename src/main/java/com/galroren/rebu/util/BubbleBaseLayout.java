/*
 * A FrameLayout base that holds the window state a floating bubble needs: the WindowManager, the
 * LayoutParams that place it, and a BubblesLayoutCoordinator. The setters are package-private, so
 * only classes in this package can fill them, and each getter returns null until its setter has
 * been called.
 */
package com.galroren.rebu.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BubbleBaseLayout extends FrameLayout {

    private BubblesLayoutCoordinator layoutCoordinator;

    private WindowManager.LayoutParams params;

    private WindowManager windowManager;

    public BubbleBaseLayout(Context context) {
        super(context);
    }

    BubblesLayoutCoordinator getLayoutCoordinator() {
        return layoutCoordinator;
    }

    /**
     * Returns the same params object that was stored, so subclasses change x and y on it directly
     * and then pass it to the WindowManager.
     */
    public WindowManager.LayoutParams getViewParams() {
        return params;
    }

    WindowManager getWindowManager() {
        return windowManager;
    }

    void setLayoutCoordinator(BubblesLayoutCoordinator coordinator) {
        this.layoutCoordinator = coordinator;
    }

    void setViewParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public BubbleBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
