/*
 * Toggles the grid overlay. gridOn and the button tint change even with no live preview, so
 * StartCameraTask and CameraSwitchTask apply the setting when they build one.
 */
package com.solrelix.inkive.fragments.moments;

import android.view.View;

import com.solrelix.inkive.AppColors;

final class GridClickListener implements View.OnClickListener {
	final MomentActivity activity;

	GridClickListener(MomentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.gridOn = !activity.gridOn;

		if (activity.gridOn) {
			activity.gridButton.setColorFilter(AppColors.accentColor);
		}
		else {
			activity.gridButton.clearColorFilter();
		}
		if (activity.cameraPreview != null) {
			activity.cameraPreview.showGrid = activity.gridOn;
			// invalidate forces a redraw so the new showGrid value appears at once.
			activity.cameraPreview.invalidate();
		}
	}
}
