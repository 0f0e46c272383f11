/*
 * Close button listener that ends the photo viewer by finishing its activity.
 */
package com.solrelix.inkive.activity.main;

import android.view.View;

final class ViewPhotoActivity$2 implements View.OnClickListener {
    final ViewPhotoActivity activity;

    ViewPhotoActivity$2(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
