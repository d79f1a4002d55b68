/*
 * A draggable overlay bubble that follows the finger and snaps to a side wall when released.
 * ACTION_DOWN records where the touch started, broadcasts a press, measures the drag range and
 * cancels any running snap. ACTION_MOVE repositions the window and reports the position to the
 * coordinator. ACTION_UP starts the snap through MoveAnimator, broadcasts the wall position and
 * treats a short press as a click. The width and screenHeight values set on touch down are shared
 * by the drag clamp, goToWall and the animator's move steps.
 */
package com.galroren.rebu.util;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.galroren.rebu.R;

import app.log.DebugLog;

public class BubbleLayout extends BubbleBaseLayout {

    /**
     * Milliseconds; an ACTION_UP that comes sooner than this after ACTION_DOWN counts as a click.
     */
    private static final int TOUCH_TIME_THRESHOLD = 150;

    private float initialTouchX;
    private float initialTouchY;

    private int initialX;
    private int initialY;

    private long lastTouchDown;

    /**
     * Vertical drag range, equal to the screen height minus the bubble height; it stays zero until
     * the first ACTION_DOWN calls updateSize.
     */
    private int screenHeight;

    private boolean shouldStickToWall = true;

    /**
     * Horizontal range, equal to the screen width minus the bubble width; it is also set only by
     * updateSize.
     */
    private int width;

    private OnBubbleClickListener onBubbleClickListener;
    private OnBubbleRemoveListener onBubbleRemoveListener;

    /**
     * This field shadows the base class's WindowManager: move() updates the layout through this
     * one, while onTouchEvent and updateSize use getWindowManager() from the base.
     */
    private WindowManager windowManager;

    /**
     * Each bubble has one animator, so stopping it on touch down cancels any snap still in
     * progress.
     */
    private MoveAnimator animator = new MoveAnimator();

    public BubbleLayout(Context context) {
        super(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initializeView();
    }

    private void initializeView() {
        // Being clickable makes super.onTouchEvent return true, so the view keeps getting the MOVE
        // and UP events of the gesture.
        setClickable(true);
    }

    /**
     * Adds the delta, then shifts x 36 px further toward the chosen side, with a clamp. Going
     * left: an x of 10 becomes -26, and -5 becomes -36. Going right with width 1000: an x of 990
     * becomes 1026, and 1005 becomes 1036.
     */
    private void move(float deltaX, float deltaY, boolean toLeftSide) {
        getViewParams().x += deltaX;

        if (toLeftSide) {
            // Same as x < 0.
            if (getViewParams().x - 36 < -36) {
                getViewParams().x = -36;
            } else {
                getViewParams().x -= 36;
            }
        } else {
            // Same as x > width.
            if (getViewParams().x + 36 > width + 36) {
                getViewParams().x = width + 36;
            } else {
                getViewParams().x += 36;
            }
        }

        // y is not clamped here.
        getViewParams().y += deltaY;

        DebugLog.log("FINALX", "getViewParams().x: " + getViewParams().x);
        windowManager.updateViewLayout(this, getViewParams());
    }

    private void playAnimation() {
        DebugLog.log("ANIMMM", "playAnimation");
        if (!isInEditMode()) {
            // isInEditMode is true in the layout editor preview, where the animator is not loaded.
            AnimatorSet bounceAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.bubble_shown_animator);
            bounceAnimator.setTarget(this);
            bounceAnimator.start();
        }
    }

    private void updateSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Relies on getWidth(), so the bubble must already be laid out; at zero size the range is
        // the full screen.
        width = size.x - getWidth();

        screenHeight = size.y - getHeight();
    }

    public void goToWall() {
        if (shouldStickToWall) {
            // With width 1000, an x of 500 or more snaps to x = 1000, and an x of 499 snaps to
            // -36.
            int middle = width / 2;
            float nearestXWall = getViewParams().x >= middle ? width : -36;

            // The destination y is the current y, so the animation only moves x.
            MoveAnimator.startMove(animator, nearestXWall, getViewParams().y);
            Intent intent = new Intent("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            intent.setAction("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            intent.putExtra("com.galroren.rebu.action.UPDATE_FLOAT_BTN_XY", true);
            intent.putExtra("floatX", (int)nearestXWall);
            intent.putExtra("floatY", getViewParams().y);
            // The wall is either width or -36, so this is true exactly when the left wall was
            // chosen, for any width of zero or more.
            intent.putExtra("side", nearestXWall < (width/2) );    //true if it's left side.
            // Limits delivery to receivers in this app's own package.
            intent.setPackage(getContext().getPackageName());
            getContext().sendBroadcast(intent);
            DebugLog.log("DASDASDfwf4tr3", "getViewParams.y: " + getViewParams().y);
        }
    }

    void notifyBubbleRemoved() {
        if (onBubbleRemoveListener != null) {
            onBubbleRemoveListener.onBubbleRemoved(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The bounce plays each time the view is attached to a window.
        playAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null event skips the switch and goes straight to super.
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Intent intent = new Intent("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
                    intent.setAction("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
                    intent.putExtra("com.galroren.rebu.action.BUBBLE_PRESS_DOWN", true);
                    intent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intent);

                    initialX = getViewParams().x;
                    initialY = getViewParams().y;

                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();

                    lastTouchDown = System.currentTimeMillis();

                    // Measured on every press, so MOVE and UP use the current orientation and
                    // bubble size.
                    updateSize();

                    MoveAnimator.stopMove(animator);

                    break;

                case MotionEvent.ACTION_UP:
                    // Runs on every release, clicks included, and before the click check.
                    goToWall();

                    if (getLayoutCoordinator() != null) {
                        getLayoutCoordinator().notifyBubbleRelease(this);
                    }

                    long currentTime = System.currentTimeMillis();

                    // For example, a press lifted after 120 ms is a click, and one lifted after
                    // 150 ms is not.
                    if (currentTime - lastTouchDown < TOUCH_TIME_THRESHOLD) {
                        if (onBubbleClickListener != null) {
                            onBubbleClickListener.onBubbleClick(this);
                            getWindowManager().updateViewLayout(this, getViewParams());
                        }
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    // The start position plus the finger's displacement, in raw screen
                    // coordinates.
                    int currentX = initialX + (int) (event.getRawX() - initialTouchX);
                    int currentY = initialY + (int) (event.getRawY() - initialTouchY);

                    getViewParams().x = currentX;

                    // y is clamped to [48, screenHeight - 52]: with a screenHeight of 1800, 20
                    // becomes 48 and 1790 becomes 1748. x is not clamped.
                    if (currentY < 48) {
                        getViewParams().y = 48;
                    } else if (currentY > screenHeight - 52) {
                        getViewParams().y = screenHeight - 52;
                    } else {
                        getViewParams().y = currentY;
                    }

                    getWindowManager().updateViewLayout(this, getViewParams());

                    if (getLayoutCoordinator() != null) {
                        // The coordinator receives the unclamped currentY, not the clamped params
                        // value.
                        getLayoutCoordinator().notifyBubblePositionChanged(this, currentX, currentY);
                    }

                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        onBubbleClickListener = listener;
    }

    public void setOnBubbleRemoveListener(OnBubbleRemoveListener listener) {
        onBubbleRemoveListener = listener;
    }

    public void setShouldStickToWall(boolean shouldStickToWall) {
        this.shouldStickToWall = shouldStickToWall;
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initializeView();
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initializeView();
    }

    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubble);
    }

    public interface OnBubbleRemoveListener {
        void onBubbleRemoved(BubbleLayout bubble);
    }

    /**
     * Runs on the main looper and reposts itself once per step until the move finishes.
     */
    public class MoveAnimator implements Runnable {
        private Handler handler = new Handler(Looper.getMainLooper());

        private float destinationX;
        private float destinationY;

        private long startingTime;

        private void start(float x, float y) {
            this.destinationX = x;
            this.destinationY = y;

            startingTime = System.currentTimeMillis();

            handler.post(this);
        }

        private void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Ends without reposting once the view is detached.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }

            // Linear over 400 ms and capped at 1. Each step moves this fraction of the distance
            // that remains, so at 200 ms it covers half of the gap left.
            float progress = Math.min(1, (System.currentTimeMillis() - startingTime) / 400f);

            float deltaX = (destinationX - getViewParams().x) * progress;
            float deltaY = (destinationY - getViewParams().y) * progress;

            // Passed to move() as toLeftSide: it is true when the destination lies left of half
            // the width.
            boolean isLandscape = destinationX < getLayoutWidth(BubbleLayout.this) / 2;

            moveBubble(BubbleLayout.this, deltaX, deltaY, isLandscape);

            // At progress 1 nothing is posted again, and the animation ends.
            if (progress < 1) {
                handler.post(this);
            }
        }

        /**
         * Static wrappers around the private start and stop.
         */
        static void startMove(MoveAnimator animator, float destinationX, float destinationY) {
            animator.start(destinationX, destinationY);
        }

        static void stopMove(MoveAnimator animator) {
            animator.stop();
        }
    }

    /**
     * Static accessors that let MoveAnimator read width and call the private move.
     */
    static int getLayoutWidth(BubbleLayout bubbleLayout) {
        return bubbleLayout.width;
    }

    static void moveBubble(BubbleLayout bubbleLayout, float x, float y, boolean isLandscape) {
        bubbleLayout.move(x, y, isLandscape);
    }

}
