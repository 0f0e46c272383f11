/*
 * Toggles the grid through the activity's mirrored flag, which here holds whether the grid shows.
 */
package base.shared.app.screens.moments;

import android.view.View;

import com.dorderio.app.fragments.moments.MomentActivity;
import com.dorderio.core.base.AppUtils;
import com.solrelix.dorderio.R;

/** Shows or hides the preview's grid; the button is tinted while it shows. */
public final class GridListener implements View.OnClickListener {
    private final MomentActivity activity;

    public GridListener(MomentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The new state is the value setMirrored returns, not the value passed to it.
        boolean on = MomentActivity.setMirrored(activity, !MomentActivity.isMirrored(activity));
        if (on) MomentActivity.getGridButton(activity).setColorFilter(AppUtils.getColor(activity, R.color.tertiary));
        else MomentActivity.getGridButton(activity).clearColorFilter();
        // The flag and the tint change even when there is no preview. A running preview gets
        // showGrid and is redrawn, so the lines appear or vanish at once.
        if (MomentActivity.getCameraPreview(activity) != null) {
            MomentActivity.getCameraPreview(activity).showGrid = on;
            MomentActivity.getCameraPreview(activity).invalidate();
        }
    }
}
