/*
 * Keeps a PdfRedirectActivity from construction and calls its proceed method each time it is
 * invoked as a no-argument Kotlin function, returning Unit.
 */
package com.dorderio.app;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class PdfRedirectProceedTask implements Function0 {
    public final PdfRedirectActivity activity;

    public PdfRedirectProceedTask(PdfRedirectActivity pdfRedirectActivity) {
        this.activity = pdfRedirectActivity;
    }

    @Override
    public final Object invoke() {
        this.activity.proceed();
        return Unit.INSTANCE;
    }
}
