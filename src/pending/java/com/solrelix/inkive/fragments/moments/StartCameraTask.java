/*
 * Opens the camera for MomentActivity after each resume. It builds a CameraPreview for the saved
 * facing, reapplies flash and grid, attaches the preview to the container and posts the viewport
 * follow-ups. Unlike CameraSwitchTask, it releases no camera first.
 */
package com.solrelix.inkive.fragments.moments;

import android.widget.Toast;

import com.solrelix.inkive.utilities.ToastUtils;
import com.solrelix.inkive.widget.CameraPreview;

final class StartCameraTask implements Runnable {
	final MomentActivity activity;

	StartCameraTask(MomentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			// Create the camera preview
			activity.cameraPreview = new CameraPreview(activity, activity.cameraFacing);
			if (activity.flashOn) {
				// setFlash dereferences cameraPreview, so the preview must be assigned first.
				activity.setFlash(true);
			}
			activity.cameraPreview.showGrid = activity.gridOn;
			// Add the preview to its container
			activity.previewContainer.addView(activity.cameraPreview, activity.previewContainer.getLayoutParams());
			// Posted so they run after addView has returned; ViewportOffsetTask needs the preview
			// height.
			activity.previewContainer.post(new ViewportHideTask(activity));
			activity.viewport.post(new ViewportOffsetTask(activity));
		}
		catch (Exception e) {
			ToastUtils.showToast(activity, "Could not start camera! Please try relaunching the app.", Toast.LENGTH_LONG);
			e.printStackTrace();
		}
	}
}
