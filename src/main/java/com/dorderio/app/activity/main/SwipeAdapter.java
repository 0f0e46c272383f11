/*
 * The adapter reads SwipeActivity's items list directly for both count and text. Whoever changes
 * that list must notify the adapter, as SwipeTouchCallback does after each removal.
 */
package com.dorderio.app.activity.main;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The rows of {@link SwipeActivity}: one plain text row for each of its items.
 */
public class SwipeAdapter extends RecyclerView.Adapter<SwipeActivity.ItemViewHolder> {
    public final SwipeActivity activity;

    public SwipeAdapter(SwipeActivity activity) {
        this.activity = activity;
    }

    @Override
    public SwipeActivity.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ItemViewHolder is an inner class of SwipeActivity, so it is built through the activity
        // instance.
        return activity.new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(SwipeActivity.ItemViewHolder holder, int position) {
        holder.textView.setText(activity.items.get(position));
    }

    @Override
    public int getItemCount() {
        return activity.items.size();
    }
}
