/*
 * Main-thread last step of a capture: it logs the event, wraps the saved file's path in a single
 * selected photo, and opens MomentPreviewActivity with it in the argAgPhotosArray extra. The
 * picker path instead hands its photos over through SharedState.
 */
package com.solrelix.inkive.fragments.moments;

import android.content.Intent;

import com.solrelix.inkive.model.AgPhoto;
import com.solrelix.inkive.utilities.Analytics;

import java.io.File;
import java.util.ArrayList;

final class ShowSavedImageTask implements Runnable {
	final SaveImageTask task;
    final File file;

	ShowSavedImageTask(SaveImageTask task, File file) {
		this.task = task;
        this.file = file;
	}

	@Override
	public final void run() {
		MomentActivity activity = task.callback.activity;

		Analytics.instance.logEvent("Moment Captured");
		AgPhoto momentPhoto = new AgPhoto(AgPhoto.TYPE_ANDROID);
		momentPhoto.url = file.getAbsolutePath();
		momentPhoto.selected = true;
		// The list goes in as a Serializable extra, so AgPhoto must be serializable for the intent
		// to carry it.
		ArrayList photos = new ArrayList();
		photos.add(momentPhoto);

		Intent intent = new Intent(activity, MomentPreviewActivity.class);
		intent.putExtra("argAgPhotosArray", photos);
		activity.startActivity(intent);
	}
}
