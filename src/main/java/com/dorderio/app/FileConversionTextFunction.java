package com.dorderio.app;

import kotlin.jvm.functions.Function2;

public final class FileConversionTextFunction implements Function2 {
    public FileConversionTextFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object name) {
        // Forwards to the static helper on FileConversionSteps, with both
        // arguments cast unchecked.
        return FileConversionSteps.handleText((com.dorderio.app.FileConversionActivity) activity, (String) name);
    }

    public FileConversionTextFunction(int i) {
    }
}
