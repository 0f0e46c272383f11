package com.dorderio.app.activity.main;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solrelix.dorderio.R;
import com.dorderio.core.activity.ToolbarActivity;

import com.dorderio.app.widget.RecyclerScrollListener;
import com.dorderio.app.widget.SwipeTouchListener;
import com.dorderio.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Demonstrates swipe and tap handling on a vertical RecyclerView of twenty sample strings served
 * by SwipeAdapter. One SwipeTouchListener is set as the view's touch listener and is also wrapped
 * by the scroll listener. A separate item touch listener shows a toast with the tapped item's
 * text.
 */
public class SwipeActivity extends ToolbarActivity {

    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter<ItemViewHolder> adapter;
    public List<String> items;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

    /**
     * Watches touches without consuming them: onInterceptTouchEvent always returns false, and the
     * other two callbacks do nothing.
     */
    public class ItemClickListener implements RecyclerView.OnItemTouchListener {
        public ItemClickCallback callback;
        public GestureDetector gestureDetector;

        public ItemClickListener(Context context, ItemClickCallback callback) {
            this.callback = callback;
            // Which events count as a tap is decided by SwipeGestureListener, which receives this
            // listener and the activity.
            this.gestureDetector = new GestureDetector(context, new SwipeGestureListener(this, SwipeActivity.this));
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

            // A toast appears only when the touch lies over a child, a callback is set, and the
            // gesture detector reports the event as handled.
            if (childView != null && callback != null && gestureDetector.onTouchEvent(motionEvent)) {
                int position = recyclerView.getChildAdapterPosition(childView);
                // The callback is always a SwipeItemCallback
                SwipeItemCallback itemCallback = (SwipeItemCallback) callback;
                Logger.toast(itemCallback.activity, "Clicked " + itemCallback.activity.items.get(position));
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    }

    /**
     * Marker type with no methods; ItemClickListener only checks it for null and casts it.
     */
    public interface ItemClickCallback {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = new ArrayList<>();
        // Labels are one-based: i = 0 gives "Item 1" and i = 19 gives "Item 20".
        for (int i = 0; i < 20; i++)
            items.add("Item " + (i + 1));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SwipeAdapter(this);

        recyclerView.setAdapter(adapter);

        // The same touchListener instance is passed to the scroll listener below, so both act on
        // one object.
        SwipeTouchListener touchListener = new SwipeTouchListener(recyclerView, new SwipeTouchCallback(this));
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener(new RecyclerScrollListener(touchListener));
        recyclerView.addOnItemTouchListener(new ItemClickListener(this, new SwipeItemCallback(this)));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_swipe;
    }

}
