/*
 * Rebuilds the camera preview after a facing change. The old camera is released and its view
 * removed, then a new CameraPreview is created for activity.cameraFacing, given the saved flash
 * and grid settings, and added to the container. The viewport follow-up tasks are then posted, and
 * any failure is shown as a toast.
 */
package com.solrelix.inkive.fragments.moments;

import android.widget.Toast;

import com.solrelix.inkive.utilities.ToastUtils;
import com.solrelix.inkive.widget.CameraPreview;

final class CameraSwitchTask implements Runnable {
	final CameraSwitchClickListener listener;

	CameraSwitchTask(CameraSwitchClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		MomentActivity activity = listener.activity;
		// Releasing first frees the camera device and clears cameraPreview before a new camera is
		// opened.
		activity.releaseCamera();
		try {
			// Create the camera preview
			activity.cameraPreview = new CameraPreview(activity, activity.cameraFacing);
			if (activity.flashOn) {
				// setFlash reads cameraPreview, so it must run after the preview is assigned
				// above.
				activity.setFlash(true);
			}
			activity.cameraPreview.showGrid = activity.gridOn;
			// Add the preview to its container
			activity.previewContainer.addView(activity.cameraPreview, activity.previewContainer.getLayoutParams());
			// Both follow-ups are posted so they run in later main-thread messages, after addView
			// has returned; ViewportOffsetTask reads the new preview's height.
			activity.previewContainer.post(new ViewportHideTask(activity));
			activity.viewport.post(new ViewportOffsetTask(activity));
		}
		catch( Exception e ) {
			ToastUtils.showToast(activity, "Could not start camera! Please try relaunching the app.", Toast.LENGTH_LONG);
			e.printStackTrace();
		}
	}
}
