/*
 * Kotlin Function1 that casts its argument to ScrollState and returns the result of
 * DefaultListeners.onDocumentScrolled.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.listeners.scrolling.ScrollState;

import kotlin.jvm.functions.Function1;

public final class ScrollStateFunction implements Function1 {
    public ScrollStateFunction() {}

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p02) {
        // A non-ScrollState argument throws ClassCastException here.
        return DefaultListeners.onDocumentScrolled((ScrollState) p02);
    }

    public ScrollStateFunction(int i) {}
}
