/*
 * Holds one FileConversionActivity and, when invoked as a no-argument Kotlin function, finishes
 * that activity and returns Unit.
 */
package com.dorderio.app;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class FileConversionFinishCallback implements Function0 {
    public final FileConversionActivity activity;

    public FileConversionFinishCallback(FileConversionActivity fileConversionActivity) {
        this.activity = fileConversionActivity;
    }

    @Override
    public final Object invoke() {
        this.activity.finish();
        return Unit.INSTANCE;
    }
}
