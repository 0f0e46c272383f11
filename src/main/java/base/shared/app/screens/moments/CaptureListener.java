/*
 * Starts a shot on each tap. The JPEG that the camera delivers goes to the callback passed in.
 */
package base.shared.app.screens.moments;

import android.hardware.Camera;
import android.view.View;

import com.dorderio.app.fragments.moments.MomentActivity;

import java.util.List;

/** Takes the picture, focusing first where the camera can. */
public final class CaptureListener implements View.OnClickListener {
    private final MomentActivity activity;
    private final Camera.PictureCallback callback;

    public CaptureListener(MomentActivity activity, Camera.PictureCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Without a running preview there is no camera, so the tap does nothing.
        if (MomentActivity.getCameraPreview(activity) == null) return;
        Camera camera = MomentActivity.getCameraPreview(activity).camera;
        List<String> focusModes = camera.getParameters().getSupportedFocusModes();
        // When the list is null or lacks auto focus, the camera shoots at once.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera focused) {
                    // Shoots once focusing ends, whether it succeeded or not.
                    focused.takePicture(null, null, callback);
                }
            });
        } else {
            camera.takePicture(null, null, callback);
        }
    }
}
