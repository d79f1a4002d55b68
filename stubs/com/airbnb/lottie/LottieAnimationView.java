// Stand-in for Lottie's LottieAnimationView (not served): a plain image view; playing does nothing.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private String animationName;
    private boolean looping;
    private int minFrame, maxFrame;
    private float speed = 1f;
    private final java.util.List<android.animation.Animator.AnimatorListener> listeners = new java.util.ArrayList<>();

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
    }

    public void setMaxFrame(int frame) {
        maxFrame = frame;
    }

    public void setAnimation(String assetName) {
        animationName = assetName;
    }

    public void loop(boolean loop) {
        looping = loop;
    }

    public void pauseAnimation() {
    }

    public void setMinAndMaxFrame(int minFrame, int maxFrame) {
        this.minFrame = minFrame;
        this.maxFrame = maxFrame;
    }

    // Nothing plays, so the frame stays at the start of the range.
    public int getFrame() {
        return minFrame;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void addAnimatorListener(android.animation.Animator.AnimatorListener listener) {
        listeners.add(listener);
    }
}
