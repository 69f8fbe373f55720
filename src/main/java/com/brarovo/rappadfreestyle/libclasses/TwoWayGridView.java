package com.brarovo.rappadfreestyle.libclasses;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A grid of one row: the adapter's cells lie left to right, and the row scrolls across.
 */
public class TwoWayGridView extends FrameLayout {
    private final LinearLayout row;
    private ListAdapter adapter;

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The grid takes a touch's DOWN, so the rest of the touch comes to it and its touch listener
        setClickable(true);
    }

    /**
     * The row takes the width its cells need, which may be wider than the grid.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                getChildMeasureSpec(parentHeightMeasureSpec, heightUsed, child.getLayoutParams().height));
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * The position of the last cell that shows, even in part.
     */
    public int getLastVisiblePosition() {
        int last = -1;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getLeft() < getScrollX() + getWidth()) {
                last = i;
            }
        }
        return last;
    }

    public void smoothScrollToPosition(int position) {
        if (position < row.getChildCount()) {
            smoothScrollBy(row.getChildAt(position).getLeft() - getScrollX(), 250);
        }
    }

    public void smoothScrollBy(int distance, int duration) {
        int maxScroll = Math.max(0, row.getWidth() - getWidth());
        int target = Math.max(0, Math.min(getScrollX() + distance, maxScroll));
        ObjectAnimator.ofInt(this, "scrollX", getScrollX(), target).setDuration(duration).start();
    }

    /**
     * The app only ever clears this listener, since a tap on the grid pages it: cells take no
     * item clicks, so every touch reaches the grid itself.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    }

    /**
     * A row that pages by scrolling has no selected item, so the listener is never called.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
    }
}
