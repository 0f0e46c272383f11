/*
 * Adapts a two-argument Kotlin function to Dorderio.handleError, casting its arguments to String
 * and Throwable and returning that call's result.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function2;

public final class AppErrorFunction implements Function2 {
    public AppErrorFunction() {
    }

    @Override
    public final Object invoke(Object message, Object throwable) {
        return com.dorderio.app.Dorderio.handleError((String) message, (Throwable) throwable);
    }

    public AppErrorFunction(int i) {
    }
}
