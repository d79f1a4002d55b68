/*
 * Stand-in for androidx ItemTouchHelper (androidx is not served): a horizontal drag on a row of
 * its RecyclerView past half the row's width swipes it, if the callback allows that direction.
 */
package androidx.recyclerview.widget;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

public class ItemTouchHelper {
    public static final int UP = 1, DOWN = 1 << 1, LEFT = 1 << 2, RIGHT = 1 << 3, START = LEFT << 2, END = RIGHT << 2;
    public static final int ACTION_STATE_IDLE = 0, ACTION_STATE_SWIPE = 1, ACTION_STATE_DRAG = 2;

    private final Callback callback;

    public ItemTouchHelper(@NonNull Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) return;
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private RecyclerView.ViewHolder holder;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = e.getX();
                    holder = null;
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        View child = recyclerView.getChildAt(i);
                        float y = e.getY() + recyclerView.getScrollY();
                        if (y >= child.getTop() && y < child.getBottom()) holder = recyclerView.getChildViewHolder(child);
                    }
                } else if (e.getActionMasked() == MotionEvent.ACTION_UP && holder != null) {
                    float dx = e.getX() - downX;
                    int dir = dx > 0 ? (recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? START : END)
                            : (recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? END : START);
                    if (Math.abs(dx) > holder.itemView.getWidth() / 2f
                            && (callback.getMovementFlags(recyclerView, holder) >> 8 & dir) != 0) {
                        callback.onSwiped(holder, dir);
                        holder = null;
                        return true;
                    }
                    holder = null;
                }
                return false;
            }
        });
    }

    public abstract static class Callback {
        public abstract int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target);

        public abstract void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction);

        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return swipeFlags << 8 | dragFlags << 16;
        }

        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            viewHolder.itemView.setTranslationX(dX);
            viewHolder.itemView.setTranslationY(dY);
        }
    }

    public abstract static class SimpleCallback extends Callback {
        private final int dragDirs, swipeDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            this.dragDirs = dragDirs;
            this.swipeDirs = swipeDirs;
        }

        public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return swipeDirs;
        }

        public int getDragDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return dragDirs;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(getDragDirs(recyclerView, viewHolder), getSwipeDirs(recyclerView, viewHolder));
        }
    }
}
