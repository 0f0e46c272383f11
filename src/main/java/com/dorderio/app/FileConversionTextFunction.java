package com.dorderio.app;

import kotlin.jvm.functions.Function2;

public final class FileConversionTextFunction implements Function2 {
    public FileConversionTextFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Forwards to the static helper on FileConversionSteps, with both
        // arguments cast unchecked.
        return FileConversionSteps.handleText((com.dorderio.app.FileConversionActivity) obj, (String) obj2);
    }

    public FileConversionTextFunction(int i) {
    }
}
