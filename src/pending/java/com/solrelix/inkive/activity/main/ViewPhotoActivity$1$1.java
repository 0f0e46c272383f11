/*
 * Callback for the full-size retry load. Both outcomes do nothing, so no further attempt is made
 * after a second failure.
 */
package com.solrelix.inkive.activity.main;

import com.squareup.picasso.Callback;

final class ViewPhotoActivity$1$1 implements Callback {
    final ViewPhotoActivity$1 outer;

    ViewPhotoActivity$1$1(ViewPhotoActivity$1 outer) {
        this.outer = outer;
    }

    @Override
    public final void onSuccess() {

    }

    @Override
    public final void onError() {

    }

}
