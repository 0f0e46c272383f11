/*
 * Forwards a DialogInterface to VideoEditorActivity.onDialogDismiss through Function1 and returns
 * that static method's result without change.
 */
package com.dorderio.dynamic;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class VideoEditorDialogDismissFunction implements Function1 {
    public VideoEditorDialogDismissFunction() {}

    /**
     * The int parameter is unused, so both constructors yield identical stateless objects.
     */
    public VideoEditorDialogDismissFunction(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object dialog) {
        return VideoEditorActivity.onDialogDismiss((DialogInterface)dialog);
    }
}
