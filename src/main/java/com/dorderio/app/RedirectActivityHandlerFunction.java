/*
 * Adapts a one-argument Kotlin function to the static RedirectActivity.handleActivity, casting its
 * argument to android.app.Activity and returning that call's result.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function1;

public final class RedirectActivityHandlerFunction implements Function1 {
    public RedirectActivityHandlerFunction() {
    }

    @Override
    public final Object invoke(Object activity) {
        return com.dorderio.app.RedirectActivity.handleActivity((android.app.Activity) activity);
    }

    public RedirectActivityHandlerFunction(int i) {
    }
}
