/*
 * Receives the JPEG bytes, records the viewport's current size, and hands both to SaveImageTask on
 * a new thread so decoding and saving run off the callback's thread.
 */
package com.solrelix.inkive.fragments.moments;

import android.hardware.Camera;

final class PictureTakenCallback implements Camera.PictureCallback {
	final MomentActivity activity;

	PictureTakenCallback(MomentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		int cameraPreviewWidth  = activity.viewport.getWidth();
		int cameraPreviewHeight = activity.viewport.getHeight();

		new Thread(new SaveImageTask(this, data, cameraPreviewWidth, cameraPreviewHeight)).start();
	}
}
