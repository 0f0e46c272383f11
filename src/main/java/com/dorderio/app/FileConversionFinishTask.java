/*
 * Keeps a FileConversionActivity from construction and finishes it each time it is invoked as a
 * no-argument Kotlin function, returning Unit.
 */
package com.dorderio.app;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class FileConversionFinishTask implements Function0 {
    public final FileConversionActivity activity;

    public FileConversionFinishTask(FileConversionActivity fileConversionActivity) {
        this.activity = fileConversionActivity;
    }

    @Override
    public final Object invoke() {
        this.activity.finish();
        return Unit.INSTANCE;
    }
}
