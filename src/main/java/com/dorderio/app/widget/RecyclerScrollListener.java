package com.dorderio.app.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a {@link SwipeTouchListener} from swiping rows while its list is dragged to scroll.
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    public final SwipeTouchListener touchListener;

    public RecyclerScrollListener(SwipeTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        touchListener.setEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
    }
}
