// Stand-in for Lottie's LottieAnimationView (not served): a plain image view; playing does nothing.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private String animationName;
    private boolean looping;
    private int maxFrame;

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
}
