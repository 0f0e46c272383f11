package base.shared.app.screens.moments;

import com.dorderio.app.fragments.moments.MomentActivity;

/** Starts the camera again once the resumed screen has settled. */
public final class ResumeRunnable implements Runnable {
    private final MomentActivity activity;

    public ResumeRunnable(MomentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A pause that came in the meantime keeps the camera closed.
        if (activity.isInForeground() && MomentActivity.getCameraPreview(activity) == null) {
            MomentActivity.startCameraFor(activity);
        }
    }
}
