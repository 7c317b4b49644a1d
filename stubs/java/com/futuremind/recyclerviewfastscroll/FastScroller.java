/*
 * A plain grey handle 48 dp tall; a touch down or move at fraction f of the height jumps the list
 * to item round(f × (count − 1)), so a quarter down a 101-item list gives item 25.
 */
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the fast scroller library, which no registry serves (stubs/, see README.md): a
 * track with a handle. Dragging along the track scrolls the list to the matching position, and
 * the handle follows the list's own scrolling.
 */
public class FastScroller extends FrameLayout {
    private final View handle;
    private RecyclerView recyclerView;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = new View(context);
        handle.setBackgroundColor(0xFF9E9E9E);
        addView(handle, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(48 * getResources().getDisplayMetrics().density)));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
                MoveHandle(range <= 0 ? 0 : list.computeVerticalScrollOffset() / (float) range);
            }
        });
    }

    private void MoveHandle(float fraction) {
        handle.setY(fraction * (getHeight() - handle.getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
            return super.onTouchEvent(event);
        int count = recyclerView.getAdapter().getItemCount();
        float fraction = Math.min(1f, Math.max(0f, event.getY() / getHeight()));
        if (count > 0)
            recyclerView.scrollToPosition(Math.round(fraction * (count - 1)));
        MoveHandle(fraction);
        return true;
    }
}
