/*
 * Clears the selected flag of every photo in the picker's shared list, resets the title to its
 * empty-selection text, and posts a bus event so views that show selection can refresh.
 */
package com.solrelix.inkive.fragments.moments;

import android.view.View;

import com.solrelix.inkive.model.AgPhoto;
import com.solrelix.inkive.model.BusEvent;

import de.greenrobot.event.EventBus;

final class ClearSelectionClickListener implements View.OnClickListener {
	final MomentPhotoPickerActivity activity;

	ClearSelectionClickListener(MomentPhotoPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		for( AgPhoto photo : activity.photos ) {
			photo.selected = false;
		}
		activity.titleView.setText("select");
		// Only the flags in the list change here; redrawing is left to whatever handles this event
		// name.
		EventBus.getDefault().post(new BusEvent("cmdUnselectAllRefresh"));
	}
}
