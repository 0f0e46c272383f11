/*
 * Posted after a new preview is attached; it calls fadeView on the viewport with false, where
 * CameraSwitchClickListener passed true.
 */
package com.solrelix.inkive.fragments.moments;

import com.solrelix.inkive.utilities.Utils;

final class ViewportHideTask implements Runnable {
	final MomentActivity activity;

	ViewportHideTask(MomentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Utils.fadeView(activity.viewport, false);
	}
}
