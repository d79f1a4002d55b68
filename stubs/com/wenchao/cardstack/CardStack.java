// Stand-in for the swipe stack view com.wenchao.cardstack.CardStack (not served): a plain layout
// that shows its adapter's cards (each its content layout, bound by the adapter) from the top one
// on, and whose discardTop takes the top card off
// and tells the listener (1-based index of the discarded card, and the direction). The top card
// follows a drag; on release the listener's swipeEnd (direction, distance in px) decides whether
// it is discarded that way (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right).
package com.wenchao.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

public class CardStack extends FrameLayout {

    public interface CardEventListener {
        boolean swipeEnd(int section, float distance);

        boolean swipeContinue(int section, float distanceX, float distanceY);

        void discarded(int mIndex, int direction);

        void topCardTapped();
    }

    private ArrayAdapter<?> adapter;
    private CardEventListener listener;
    private int index;
    private int visibleCardNum = 4;
    private int contentResource;
    private float downX, downY;

    public CardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentResource(int layoutId) {
        contentResource = layoutId;
    }

    public void setStackMargin(int margin) {
    }

    public void setVisibleCardNum(int visibleCardNum) {
        this.visibleCardNum = visibleCardNum;
    }

    public void setListener(CardEventListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        this.adapter = adapter;
        index = 0;
        showCards();
    }

    public ArrayAdapter<?> getAdapter() {
        return adapter;
    }

    /** Takes the top card off toward the given direction (0-3). */
    public void discardTop(int direction) {
        if (adapter == null || index >= adapter.getCount()) return;
        index++;
        showCards();
        if (listener != null) listener.discarded(index, direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX, dy = event.getY() - downY;
        int direction = (dx > 0 ? 1 : 0) + (dy > 0 ? 2 : 0);
        View top = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (top != null) {
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                }
                if (listener != null) listener.swipeContinue(direction, dx, dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (top != null) {
                    top.setTranslationX(0);
                    top.setTranslationY(0);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null
                        && listener.swipeEnd(direction, (float) Math.hypot(dx, dy))) discardTop(direction);
                break;
        }
        return true;
    }

    @Override
    public void invalidate() {
        showCards();
        super.invalidate();
    }

    private void showCards() {
        if (adapter == null) return;
        removeAllViews();
        int last = Math.min(adapter.getCount(), index + visibleCardNum);
        for (int i = last - 1; i >= index; i--) {
            View card = contentResource != 0 ? LayoutInflater.from(getContext()).inflate(contentResource, this, false) : null;
            View bound = adapter.getView(i, card, this);
            addView(bound != null ? bound : card);
        }
    }
}
