/*
 * Closes the capture screen from the action bar's decline button; finishing runs onPause and
 * onStop, which release the camera.
 */
package com.solrelix.inkive.fragments.moments;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final MomentActivity activity;

	CloseClickListener(MomentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
