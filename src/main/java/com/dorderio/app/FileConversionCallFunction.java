package com.dorderio.app;

import kotlin.jvm.functions.Function2;

public final class FileConversionCallFunction implements Function2 {
    public FileConversionCallFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The activity comes first and the OkHttp Call second; wrong types fail the cast before
        // handleCall runs.
        return FileConversionSteps.handleCall((com.dorderio.app.FileConversionActivity) obj, (okhttp3.Call) obj2);
    }

    public FileConversionCallFunction(int i) {
    }
}
