/*
 * Adapts a one-argument Kotlin function to the static RedirectActivity.handleDialog, casting its
 * argument to DialogInterface and returning that call's result.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function1;

public final class RedirectActivityDialogFunction implements Function1 {
    public RedirectActivityDialogFunction() {
    }

    @Override
    public final Object invoke(Object dialog) {
        return com.dorderio.app.RedirectActivity.handleDialog((android.content.DialogInterface) dialog);
    }

    public RedirectActivityDialogFunction(int i) {
    }
}
