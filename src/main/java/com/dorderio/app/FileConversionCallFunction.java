/*
 * Adapts a two-argument Kotlin function to FileConversionSteps.handleCall, casting the first
 * argument to FileConversionActivity and the second to an OkHttp Call before forwarding both.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function2;

public final class FileConversionCallFunction implements Function2 {
    public FileConversionCallFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object call) {
        return FileConversionSteps.handleCall((com.dorderio.app.FileConversionActivity) activity, (okhttp3.Call) call);
    }

    public FileConversionCallFunction(int i) {
    }
}
