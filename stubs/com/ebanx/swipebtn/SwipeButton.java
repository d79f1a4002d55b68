/*
 * Stand-in for the ebanx SwipeButton view library: a plain button that tells its listener it is
 * active once it has been swiped across more than half its width (or clicked, as with a
 * keyboard or accessibility service).
 */
package com.ebanx.swipebtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class SwipeButton extends Button {

    public interface OnActiveListener {
        void onActive();
    }

    private OnActiveListener onActiveListener;
    private float downX;

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnActiveListener(OnActiveListener listener) {
        onActiveListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getX() - downX > getWidth() / 2f) {
            activate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        activate();
        return true;
    }

    private void activate() {
        if (isEnabled() && onActiveListener != null) {
            onActiveListener.onActive();
        }
    }
}
