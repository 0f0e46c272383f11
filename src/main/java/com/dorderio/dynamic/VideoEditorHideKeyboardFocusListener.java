/*
 * Passes every focus change on a view to VideoEditorActivity.hideKeyboardFromView, which receives
 * both the view and whether it now has focus.
 */
package com.dorderio.dynamic;

import android.view.View;

public final class VideoEditorHideKeyboardFocusListener implements View.OnFocusChangeListener {
    public VideoEditorHideKeyboardFocusListener() {}

    /**
     * The int value is dropped, so this builds the same listener as the no-argument form.
     */
    public VideoEditorHideKeyboardFocusListener(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        VideoEditorActivity.hideKeyboardFromView(view, hasFocus);
    }
}
