/*
 * Second half of a capture that needs focusing: once autofocus finishes, the shutter fires with
 * the picture callback held by the CaptureClickListener that created this object. The focused flag
 * is not checked, so a picture is taken whether or not focusing succeeded.
 */
package com.solrelix.inkive.fragments.moments;

import android.content.res.Resources;
import android.hardware.Camera;
import android.util.DisplayMetrics;

final class AutoFocusListener implements Camera.AutoFocusCallback {
	final CaptureClickListener captureListener;

	AutoFocusListener(CaptureClickListener captureListener) {
		this.captureListener = captureListener;
	}

	@Override
	public final void onAutoFocus(boolean focused, Camera camera) {
		// takePicture gets no shutter or raw callbacks, so only the JPEG callback receives data.
		camera.takePicture(null, null, captureListener.callback);
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		int screenWidthPx  = displayMetrics.widthPixels;
		// The height is scaled to 80 percent and truncated by the cast: a 1920-pixel screen gives
		// 1536.
		int screenHeightPx = (int) (displayMetrics.heightPixels * 0.8);

		new StringBuilder().append("screen dimensions: ").append(screenWidthPx).append(", ").append(screenHeightPx);
		new StringBuilder().append("cameraPreview dimensions: ").append(captureListener.activity.cameraPreview.getWidth()).append(", ").append(captureListener.activity.cameraPreview.getHeight());
		new StringBuilder().append("viewport dimensions: ").append(captureListener.activity.viewport.getWidth()).append(", ").append(captureListener.activity.viewport.getHeight());
	}
}
