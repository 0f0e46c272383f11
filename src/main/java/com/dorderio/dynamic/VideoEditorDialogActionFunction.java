/*
 * Forwards a DialogInterface to VideoEditorActivity.onDialogAction through the Function1 interface
 * and returns the activity method's result unchanged.
 */
package com.dorderio.dynamic;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class VideoEditorDialogActionFunction implements Function1 {
    public VideoEditorDialogActionFunction() {}

    /**
     * The int parameter is unused, so both constructors yield identical stateless objects.
     */
    public VideoEditorDialogActionFunction(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object dialog) {
        return VideoEditorActivity.onDialogAction((DialogInterface)dialog);
    }
}
