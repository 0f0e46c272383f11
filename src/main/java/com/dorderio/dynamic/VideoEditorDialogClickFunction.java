/*
 * Passes a DialogInterface to VideoEditorActivity.onDialogClick through the Function1 interface
 * and returns that method's result as-is.
 */
package com.dorderio.dynamic;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class VideoEditorDialogClickFunction implements Function1 {
    public VideoEditorDialogClickFunction() {}

    /**
     * The int parameter is unused, so both constructors yield identical stateless objects.
     */
    public VideoEditorDialogClickFunction(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object dialog) {
        return VideoEditorActivity.onDialogClick((DialogInterface)dialog);
    }
}
