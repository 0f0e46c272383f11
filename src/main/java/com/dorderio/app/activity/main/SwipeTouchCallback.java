package com.dorderio.app.activity.main;

import androidx.recyclerview.widget.RecyclerView;

import com.dorderio.app.widget.SwipeTouchListener;

/**
 * What a swipe does in {@link SwipeActivity}: any row may be swiped away, and the swiped item
 * leaves the list.
 */
public class SwipeTouchCallback implements SwipeTouchListener.Callback {
    public final SwipeActivity activity;

    public SwipeTouchCallback(SwipeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canDismiss(int position) {
        return true;
    }

    @Override
    public void onDismiss(RecyclerView recyclerView, int position) {
        activity.items.remove(position);
        activity.adapter.notifyItemRemoved(position);
    }
}
