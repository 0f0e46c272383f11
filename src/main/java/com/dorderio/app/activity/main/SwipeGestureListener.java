package com.dorderio.app.activity.main;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells {@link SwipeActivity.ItemClickListener} which touches are clicks: a single tap that ends
 * where it began.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final SwipeActivity.ItemClickListener listener;
    public final SwipeActivity activity;

    public SwipeGestureListener(SwipeActivity.ItemClickListener listener, SwipeActivity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
