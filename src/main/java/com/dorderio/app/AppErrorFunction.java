package com.dorderio.app;

import kotlin.jvm.functions.Function2;

public final class AppErrorFunction implements Function2 {
    public AppErrorFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The message comes first and the throwable second; any other types fail the cast.
        return com.dorderio.app.Dorderio.handleError((String) obj, (Throwable) obj2);
    }

    public AppErrorFunction(int i) {
    }
}
