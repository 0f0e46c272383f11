package com.pspdfkit.internal.views.document;

import id.Consumer;

public final class ErrorLogConsumer implements Consumer {
    public ErrorLogConsumer() {}

    @Override
    public final void accept(Object obj) {
        // Throws ClassCastException if handed anything other than a Throwable.
        ErrorLogger.Companion.logError((Throwable) obj);
    }

    // The argument is ignored; this overload only exists for callers that pass one.
    public ErrorLogConsumer(int ignored) {}
}
