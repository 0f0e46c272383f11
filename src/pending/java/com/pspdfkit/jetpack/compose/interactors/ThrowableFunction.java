/*
 * Kotlin Function1 that casts its argument to Throwable and returns the result of
 * DefaultListeners.onDocumentLoadFailed.
 */
package com.pspdfkit.jetpack.compose.interactors;

import kotlin.jvm.functions.Function1;

public final class ThrowableFunction implements Function1 {
    public ThrowableFunction() {}

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p02) {
        // The listener's result is returned unchanged.
        return DefaultListeners.onDocumentLoadFailed((Throwable) p02);
    }

    public ThrowableFunction(int i) {}
}
