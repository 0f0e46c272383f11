/*
 * Starts a capture from the shutter button. If the camera lists the auto focus mode, it focuses
 * first and AutoFocusListener takes the picture; otherwise the picture is taken at once. Either
 * way the JPEG goes to the PictureCallback that MomentActivity supplied.
 */
package com.solrelix.inkive.fragments.moments;

import android.hardware.Camera;
import android.view.View;

import java.util.List;

final class CaptureClickListener implements View.OnClickListener {
	final MomentActivity activity;
	final Camera.PictureCallback callback;

	CaptureClickListener(MomentActivity activity, Camera.PictureCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void onClick(View v) {
		// Needs a live preview; nothing is done until the delayed camera start has created it.
		if (activity.cameraPreview == null) {
			return;
		}
		Camera.Parameters parameters = activity.cameraPreview.camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		new StringBuilder().append("supportedFocusModes: ").append(focusModes);
		boolean supportsAutoFocus;
		// A null mode list is treated like a list without auto, so the picture is taken without
		// focusing.
		if (focusModes != null && focusModes.contains("auto")) {
			supportsAutoFocus = true;
		}
		else {
			supportsAutoFocus = false;
		}

		if (!supportsAutoFocus) {
			activity.cameraPreview.camera.takePicture(null, null, callback);
		}
		else {
			// The picture is deferred to AutoFocusListener.onAutoFocus, which reads callback from
			// this object.
			activity.cameraPreview.camera.autoFocus(new AutoFocusListener(this));
		}
	}
}
