/*
 * Forwards a DialogInterface to VideoEditorActivity.onDialogCancel through Function1 and returns
 * whatever that static method yields.
 */
package com.dorderio.dynamic;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class VideoEditorDialogCancelFunction implements Function1 {
    public VideoEditorDialogCancelFunction() {}

    /**
     * The int parameter is unused, so both constructors yield identical stateless objects.
     */
    public VideoEditorDialogCancelFunction(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object dialog) {
        return VideoEditorActivity.onDialogCancel((DialogInterface)dialog);
    }
}
