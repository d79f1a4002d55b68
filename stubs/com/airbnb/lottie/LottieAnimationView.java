// Stand-in for Lottie's LottieAnimationView (not served): a plain image view. Playing draws nothing;
// it tells the animator listeners that the animation started and, one second later (less at a
// higher speed), that it ended, unless it was paused first.
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class LottieAnimationView extends ImageView {
    private String animationName;
    private boolean looping;
    private final List<Animator.AnimatorListener> listeners = new ArrayList<>();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final Runnable end = this::end;
    private float speed = 1f;
    private int frame, minFrame, maxFrame;

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        removeCallbacks(end);
        for (Animator.AnimatorListener listener : new ArrayList<>(listeners)) listener.onAnimationStart(animator);
        postDelayed(end, (long) (1000 / speed));
    }

    public void pauseAnimation() {
        removeCallbacks(end);
    }

    private void end() {
        frame = maxFrame;
        for (Animator.AnimatorListener listener : new ArrayList<>(listeners)) listener.onAnimationEnd(animator);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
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

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getFrame() {
        return frame;
    }

    public void setMinAndMaxFrame(int minFrame, int maxFrame) {
        this.minFrame = minFrame;
        this.maxFrame = maxFrame;
    }
}
