/*
 * Each scroll step adds its signed horizontal delta to the screen's allPixels total and resets the
 * filter; only the rest state makes the screen snap.
 */
package internal.modules.app.screens.moments;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorderio.app.fragments.moments.MomentPreviewActivity;

/** Follows how far the previews are scrolled, and snaps to the nearest page once they stop. */
public final class PreviewScrollListener extends RecyclerView.OnScrollListener {
    private final MomentPreviewActivity activity;

    public PreviewScrollListener(MomentPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // dx is negative when scrolling back, so the total is the net offset: +300 then -120
        // leaves 180.
        activity.allPixels += dx;
        activity.resetFilter();
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Dragging and settling are ignored, so the snap waits until the list has stopped.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) activity.snapToNearestPosition(recyclerView);
    }
}
