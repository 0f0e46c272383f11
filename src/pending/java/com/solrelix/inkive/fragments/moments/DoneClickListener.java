/*
 * Handles the Next button. On the Facebook tab it posts a bus event to move that picker forward
 * and does not finish; on any other tab it calls finishPicking, which requires at least one
 * selected photo.
 */
package com.solrelix.inkive.fragments.moments;

import android.view.View;

import com.solrelix.inkive.model.BusEvent;

import de.greenrobot.event.EventBus;

final class DoneClickListener implements View.OnClickListener {
	final MomentPhotoPickerActivity activity;

	DoneClickListener(MomentPhotoPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if( activity.currentTab == activity.tabFacebookIndex ) {
			EventBus.getDefault().post(new BusEvent("cmdFacebookPickerGoForward"));
		}
		else {
			activity.finishPicking();
		}
	}
}
