/*
 * Worker-thread step of a capture. It decodes the JPEG and crops it to the viewport size passed
 * in, telling cropBitmap whether the front camera was used. It then saves the image at quality 80
 * under a timestamped name and posts ShowSavedImageTask to the main looper.
 */
package com.solrelix.inkive.fragments.moments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.solrelix.inkive.utilities.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

final class SaveImageTask implements Runnable {
    final PictureTakenCallback callback;
	final byte[] data;
	final int width;
	final int height;

	SaveImageTask(PictureTakenCallback callback, byte[] data, int width, int height) {
		this.callback = callback;
		this.data = data;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
		bitmap = Utils.cropBitmap(bitmap, width, height, callback.activity.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);
		// The timestamp has one-second resolution, so two captures within the same second produce
		// the same name string.
		File file = Utils.saveBitmap(bitmap, 80, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), callback.activity);

		// Posting to the main looper lets the next step start an activity on the UI thread.
		new Handler(Looper.getMainLooper()).post(new ShowSavedImageTask(this, file));
	}
}
