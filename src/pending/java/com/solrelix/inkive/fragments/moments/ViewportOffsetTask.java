/*
 * Moves the preview container vertically by half the height difference between the camera preview
 * and the viewport, once both have been laid out.
 */
package com.solrelix.inkive.fragments.moments;

final class ViewportOffsetTask implements Runnable {
	final MomentActivity activity;

	ViewportOffsetTask(MomentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Example: a 1600-pixel preview and a 1200-pixel viewport give 200, moving the container
		// up 200 pixels; a shorter preview gives a negative value and moves it down.
		int difference = (activity.cameraPreview.getHeight() - activity.viewport.getHeight()) / 2;
		activity.previewContainer.setTranslationY(-difference);

		CharSequence label = "cameraPreview.height: ";
		StringBuilder builder = (new StringBuilder()).append(label);
		int height = activity.cameraPreview.getHeight();

		builder.append(height);
		label = "vvisibleCameraViewport.height: ";
		builder = (new StringBuilder()).append(label);
		height = activity.viewport.getHeight();

		builder.append(height);
	}
}
