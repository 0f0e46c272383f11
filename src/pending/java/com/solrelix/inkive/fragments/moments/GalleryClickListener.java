/*
 * Logs an analytics event and opens MomentPhotoPickerActivity from the gallery button; the capture
 * screen stays underneath and releases its camera in onPause.
 */
package com.solrelix.inkive.fragments.moments;

import android.content.Intent;
import android.view.View;

import com.solrelix.inkive.utilities.Analytics;

final class GalleryClickListener implements View.OnClickListener {
	final MomentActivity activity;

	GalleryClickListener(MomentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Analytics.instance.logEvent("Pick photos for Moment");
		// Open photo picker
		Intent pickerIntent = new Intent(activity, MomentPhotoPickerActivity.class);
		activity.startActivity(pickerIntent);

	}
}
