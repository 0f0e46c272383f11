package base.shared.app.screens.moments;

import android.view.View;

import com.dorderio.app.fragments.moments.MomentActivity;

/** Opens the photo picker in place of the camera. */
public final class GalleryListener implements View.OnClickListener {
    private final MomentActivity activity;

    public GalleryListener(MomentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MomentActivity.pickPhotosFor(activity);
    }
}
