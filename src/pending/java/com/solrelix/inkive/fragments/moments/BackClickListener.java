/*
 * Routes the action bar's back arrow to the picker's own onBackPressed, so the Facebook-tab rule
 * there applies to it too.
 */
package com.solrelix.inkive.fragments.moments;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final MomentPhotoPickerActivity activity;

	BackClickListener(MomentPhotoPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.onBackPressed();
	}
}
