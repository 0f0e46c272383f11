package base.shared.app.screens.moments;

import android.hardware.Camera;
import android.os.Handler;
import android.view.View;

import com.dorderio.app.fragments.moments.MomentActivity;
import com.dorderio.app.utilities.ViewUtils;

/** Switches between the back and the front camera: covers the viewport, then starts the other camera. */
public final class SwapCameraListener implements View.OnClickListener {
    private final MomentActivity activity;

    public SwapCameraListener(MomentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = MomentActivity.getCameraId(activity) == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        MomentActivity.setCameraId(activity, id);
        ViewUtils.setVisible(MomentActivity.getVisibleCameraViewport(activity), true, 300L, false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only one camera may be open at a time.
                MomentActivity.releaseCameraFor(activity);
                MomentActivity.startCameraFor(activity);
            }
        }, 300);
    }
}
