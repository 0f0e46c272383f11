/*
 * Flips the flash on each tap by setting the opposite of the state the activity reports now.
 */
package base.shared.app.screens.moments;

import android.view.View;

import com.dorderio.app.fragments.moments.MomentActivity;

/** Turns the flash on or off. */
public final class FlashListener implements View.OnClickListener {
    private final MomentActivity activity;

    public FlashListener(MomentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tap is ignored while no camera preview is running.
        if (MomentActivity.getCameraPreview(activity) == null) return;
        MomentActivity.setFlashFor(activity, !MomentActivity.isFlashOn(activity));
    }
}
