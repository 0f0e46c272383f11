/*
 * An Android focus listener that reports each focus change to
 * VideoEditorActivity.onFieldFocusChange, passing the view and its new focus state.
 */
package com.dorderio.dynamic;

import android.view.View;

public final class VideoEditorFieldFocusListener implements View.OnFocusChangeListener {
    public VideoEditorFieldFocusListener() {}

    /**
     * The int argument is ignored, so this builds the same listener as the no-argument
     * constructor.
     */
    public VideoEditorFieldFocusListener(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        VideoEditorActivity.onFieldFocusChange(view, hasFocus);
    }
}
