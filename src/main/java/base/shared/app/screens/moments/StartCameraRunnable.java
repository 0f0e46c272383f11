package base.shared.app.screens.moments;

import com.dorderio.app.fragments.moments.MomentActivity;
import com.dorderio.app.utilities.ViewUtils;

/** Uncovers the viewport once the started camera's preview is in place. */
public final class StartCameraRunnable implements Runnable {
    private final MomentActivity activity;

    public StartCameraRunnable(MomentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Hidden but kept in the layout: its size frames the picture.
        ViewUtils.setVisible(MomentActivity.getVisibleCameraViewport(activity), false, 300L, false);
    }
}
