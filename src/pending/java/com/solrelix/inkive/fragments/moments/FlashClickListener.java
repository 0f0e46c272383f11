package com.solrelix.inkive.fragments.moments;

import android.view.View;

final class FlashClickListener implements View.OnClickListener {
	final MomentActivity activity;

	FlashClickListener(MomentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Needs a live preview; nothing is done until the delayed camera start has created it.
		if (activity.cameraPreview == null) {
			return;
		}
		// Requests the opposite state. setFlash decides the final value.
		activity.setFlash(!activity.flashOn);
	}
}
