/*
 * Toggles which camera MomentActivity uses, then after 300 ms runs CameraSwitchTask to rebuild the
 * preview with the new facing.
 */
package com.solrelix.inkive.fragments.moments;

import android.hardware.Camera;
import android.os.Handler;
import android.view.View;

import com.solrelix.inkive.utilities.Utils;

final class CameraSwitchClickListener implements View.OnClickListener {
	final MomentActivity activity;

	CameraSwitchClickListener(MomentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Any value other than back switches to back, so repeated taps alternate between the two
		// cameras.
		if (activity.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			activity.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		else {
			activity.cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		Utils.fadeViewTimed(activity.viewport, true, 300, true);
		// The delay equals the 300 passed to fadeViewTimed above, so the rebuild starts once that
		// time has passed.
		new Handler().postDelayed(new CameraSwitchTask(this), 300);
	}
}
