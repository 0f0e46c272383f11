package com.dorderio.app.activity.main;

/**
 * The click callback of {@link SwipeActivity}'s rows; the click listener reads the clicked item
 * from its {@link #activity}.
 */
public class SwipeItemCallback implements SwipeActivity.ItemClickCallback {
    public final SwipeActivity activity;

    public SwipeItemCallback(SwipeActivity activity) {
        this.activity = activity;
    }
}
