/*
 * Whoever posts this Runnable picks when it runs. When it runs, it asks the activity to adjust the
 * preview's offset.
 */
package base.shared.app.screens.moments;

import com.dorderio.app.fragments.moments.MomentActivity;

/** Centres the laid out preview on the visible viewport. */
public final class PreviewOffsetRunnable implements Runnable {
    private final MomentActivity activity;

    public PreviewOffsetRunnable(MomentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing if the preview is gone by the time it runs.
        if (MomentActivity.getCameraPreview(activity) != null) MomentActivity.adjustPreviewOffset(activity);
    }
}
