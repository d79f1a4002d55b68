/*
 * Stand-in for androidx RecyclerView (androidx is not served): a ViewGroup that creates and binds
 * a view holder for each of its adapter's items, lays them out as its LayoutManager says (a
 * column, a row or a grid, reversed or stacked from the end) and scrolls over them.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final Map<Integer, ArrayDeque<ViewHolder>> pool = new HashMap<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private ItemAnimator itemAnimator;
    private boolean binding, dirty;
    private int contentExtent;
    private boolean scrolledByUser;

    public RecyclerView(@NonNull Context context) {
        super(context);
    }

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(@Nullable Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
            this.adapter.onDetachedFromRecyclerView(this);
        }
        recycleAll();
        pool.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerViews.add(this);
            adapter.onAttachedToRecyclerView(this);
        }
        rebind();
    }

    @Nullable
    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(@Nullable LayoutManager layout) {
        if (layoutManager != null) layoutManager.recyclerView = null;
        layoutManager = layout;
        if (layout != null) layout.recyclerView = this;
        rebind();
    }

    @Nullable
    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setItemAnimator(@Nullable ItemAnimator animator) {
        itemAnimator = animator;
    }

    @Nullable
    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void setItemViewCacheSize(int size) {
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addOnScrollListener(@NonNull OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(@NonNull OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void clearOnScrollListeners() {
        scrollListeners.clear();
    }

    @Nullable
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    public ViewHolder getChildViewHolder(@NonNull View child) {
        for (ViewHolder h : holders) if (h.itemView == child) return h;
        return null;
    }

    public int getChildAdapterPosition(@NonNull View child) {
        ViewHolder h = getChildViewHolder(child);
        return h == null ? NO_POSITION : h.position;
    }

    /* Recycles every holder, then creates or reuses and binds one for each item. */
    void rebind() {
        if (binding) {
            dirty = true;
            return;
        }
        binding = true;
        try {
            do {
                dirty = false;
                recycleAll();
                if (adapter == null || layoutManager == null) break;
                int count = adapter.getItemCount();
                for (int i = 0; i < count; i++) holders.add(obtain(i));
                for (ViewHolder h : laidOut()) addView(h.itemView);
            } while (dirty);
        } finally {
            binding = false;
        }
        requestLayout();
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private ViewHolder obtain(int position) {
        int type = adapter.getItemViewType(position);
        ArrayDeque<ViewHolder> free = pool.get(type);
        ViewHolder h = free != null && !free.isEmpty() ? free.pop() : adapter.onCreateViewHolder(this, type);
        h.itemViewType = type;
        h.position = position;
        h.owner = this;
        if (adapter.hasStableIds()) h.itemId = adapter.getItemId(position);
        adapter.onBindViewHolder(h, position, new ArrayList<>());
        return h;
    }

    @SuppressWarnings("unchecked")
    private void recycleAll() {
        removeAllViews();
        for (ViewHolder h : holders) {
            if (adapter != null) adapter.onViewRecycled(h);
            h.position = NO_POSITION;
            if (h.recyclable) {
                ArrayDeque<ViewHolder> free = pool.get(h.itemViewType);
                if (free == null) pool.put(h.itemViewType, free = new ArrayDeque<>());
                free.push(h);
            }
        }
        holders.clear();
    }

    /* One item changed: binds its holder again, or binds all when its view type changed. */
    @SuppressWarnings("unchecked")
    void rebindItem(int position) {
        if (binding || position < 0 || position >= holders.size() || adapter == null
                || adapter.getItemCount() != holders.size()
                || adapter.getItemViewType(position) != holders.get(position).itemViewType) {
            rebind();
            return;
        }
        binding = true;
        try {
            adapter.onBindViewHolder(holders.get(position), position, new ArrayList<>());
        } finally {
            binding = false;
        }
        if (dirty) rebind();
        requestLayout();
    }

    private boolean vertical() {
        return !(layoutManager instanceof LinearLayoutManager) || ((LinearLayoutManager) layoutManager).orientation == VERTICAL;
    }

    private int span() {
        return layoutManager instanceof GridLayoutManager ? Math.max(1, ((GridLayoutManager) layoutManager).spanCount) : 1;
    }

    /* The holders in the order they are laid out from the top (or left). */
    private List<ViewHolder> laidOut() {
        List<ViewHolder> order = new ArrayList<>(holders);
        if (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).reverseLayout)
            java.util.Collections.reverse(order);
        return order;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A layout pass reads the adapter's count afresh, as the real one does, even unnotified.
        if (adapter != null && layoutManager != null && !binding && adapter.getItemCount() != holders.size()) rebind();
        int width = MeasureSpec.getSize(widthSpec), height = MeasureSpec.getSize(heightSpec);
        boolean vertical = vertical();
        int span = span();
        int cross = (vertical ? width : height) - (vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom());
        int cell = Math.max(0, cross / span);
        int extent = 0, line = 0;
        List<ViewHolder> order = laidOut();
        for (int i = 0; i < order.size(); i++) {
            View child = order.get(i).itemView;
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            int along = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int across = lp != null && lp.width == LayoutParams.WRAP_CONTENT && span == 1 && vertical
                    ? MeasureSpec.makeMeasureSpec(cell, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            if (vertical) child.measure(across, along);
            else child.measure(along, MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
            line = Math.max(line, vertical ? child.getMeasuredHeight() : child.getMeasuredWidth());
            if ((i + 1) % span == 0 || i == order.size() - 1) {
                extent += line;
                line = 0;
            }
        }
        contentExtent = extent;
        int ownExtent = extent + (vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight());
        if (vertical) height = resolveSize(ownExtent, heightSpec);
        else width = resolveSize(ownExtent, widthSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = vertical();
        int span = span();
        int viewExtent = vertical ? b - t - getPaddingTop() - getPaddingBottom() : r - l - getPaddingLeft() - getPaddingRight();
        boolean fromEnd = layoutManager instanceof LinearLayoutManager
                && (((LinearLayoutManager) layoutManager).stackFromEnd || ((LinearLayoutManager) layoutManager).reverseLayout);
        int pos = (vertical ? getPaddingTop() : getPaddingLeft()) + (fromEnd ? Math.max(0, viewExtent - contentExtent) : 0);
        int cell = ((vertical ? r - l - getPaddingLeft() - getPaddingRight() : b - t - getPaddingTop() - getPaddingBottom())) / span;
        int line = 0;
        List<ViewHolder> order = laidOut();
        for (int i = 0; i < order.size(); i++) {
            View child = order.get(i).itemView;
            if (child.getVisibility() == GONE) continue;
            int across = (vertical ? getPaddingLeft() : getPaddingTop()) + (i % span) * cell;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (vertical) child.layout(across, pos, across + w, pos + h);
            else child.layout(pos, across, pos + w, across + h);
            line = Math.max(line, vertical ? h : w);
            if ((i + 1) % span == 0) {
                pos += line;
                line = 0;
            }
        }
        if (!scrolledByUser && fromEnd) scrollToEnd();
        clampScroll();
    }

    private int maxScroll() {
        int viewExtent = vertical() ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentExtent - viewExtent);
    }

    private void scrollToEnd() {
        if (vertical()) scrollTo(0, maxScroll());
        else scrollTo(maxScroll(), 0);
    }

    private void clampScroll() {
        if (vertical()) scrollTo(0, Math.min(Math.max(0, getScrollY()), maxScroll()));
        else scrollTo(Math.min(Math.max(0, getScrollX()), maxScroll()), 0);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return vertical() ? contentExtent : getHeight();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return vertical() ? getWidth() : contentExtent;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    /* Brings the item at the position into view. */
    public void scrollToPosition(int position) {
        ViewHolder h = findViewHolderForAdapterPosition(position);
        if (h == null) return;
        scrolledByUser = true;
        View v = h.itemView;
        int start = vertical() ? v.getTop() : v.getLeft(), end = vertical() ? v.getBottom() : v.getRight();
        int offset = vertical() ? getScrollY() : getScrollX();
        int size = vertical() ? getHeight() : getWidth();
        if (start < offset) offset = start;
        else if (end > offset + size) offset = end - size;
        if (vertical()) scrollTo(0, offset);
        else scrollTo(offset, 0);
        clampScroll();
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(this, 0, 0);
    }

    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollStateChanged(this, SCROLL_STATE_IDLE);
    }

    @Override
    public void scrollBy(int x, int y) {
        scrolledByUser = true;
        super.scrollBy(vertical() ? 0 : x, vertical() ? y : 0);
        clampScroll();
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(this, x, y);
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollStateChanged(this, SCROLL_STATE_IDLE);
    }

    int firstVisible(boolean completely, boolean last) {
        int result = NO_POSITION;
        int offset = vertical() ? getScrollY() : getScrollX();
        int size = vertical() ? getHeight() : getWidth();
        if (size <= 0) return NO_POSITION;
        for (ViewHolder h : holders) {
            View v = h.itemView;
            int start = vertical() ? v.getTop() : v.getLeft(), end = vertical() ? v.getBottom() : v.getRight();
            boolean visible = completely ? start >= offset && end <= offset + size : end > offset && start < offset + size;
            if (visible && (result == NO_POSITION || (last ? h.position > result : h.position < result))) result = h.position;
        }
        return result;
    }

    public abstract static class ViewHolder {
        @NonNull
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;
        long itemId = NO_ID;
        boolean recyclable = true;
        RecyclerView owner;

        public ViewHolder(@NonNull View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getBindingAdapterPosition() {
            return position;
        }

        public final int getAbsoluteAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }

        public final long getItemId() {
            return itemId;
        }

        public final void setIsRecyclable(boolean recyclable) {
            this.recyclable = recyclable;
        }

        public final boolean isRecyclable() {
            return recyclable;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> recyclerViews = new ArrayList<>();
        private boolean hasStableIds;

        @NonNull
        public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(@NonNull VH holder, int position);

        public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            if (!recyclerViews.isEmpty())
                throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
            this.hasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return hasStableIds;
        }

        public void onViewRecycled(@NonNull VH holder) {
        }

        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView r : new ArrayList<>(recyclerViews)) r.rebind();
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView r : new ArrayList<>(recyclerViews)) r.rebindItem(position);
        }

        public final void notifyItemChanged(int position, @Nullable Object payload) {
            notifyItemChanged(position);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (int i = positionStart; i < positionStart + itemCount; i++) notifyItemChanged(i);
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            notifyDataSetChanged();
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public int getItemCount() {
            return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount();
        }

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public void scrollToPosition(int position) {
            if (recyclerView != null) recyclerView.scrollToPosition(position);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class ItemDecoration {
    }
}
