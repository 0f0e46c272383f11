/*
 * Forwards each tap to MomentPhotoPickerActivity.onNextClicked for the activity given at
 * construction, adding no logic of its own.
 */
package base.shared.app.screens.moments;

import android.view.View;

import com.dorderio.app.fragments.moments.MomentPhotoPickerActivity;

/** The picker's Next button. */
public final class NextClickListener implements View.OnClickListener {
    private final MomentPhotoPickerActivity activity;

    public NextClickListener(MomentPhotoPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MomentPhotoPickerActivity.onNextClicked(activity);
    }
}
