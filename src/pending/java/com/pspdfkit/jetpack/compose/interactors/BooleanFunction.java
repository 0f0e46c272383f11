/*
 * Kotlin Function1 that casts its single argument to Boolean and passes it to
 * DefaultListeners.onVisibilityChanged.
 */
package com.pspdfkit.jetpack.compose.interactors;

import kotlin.jvm.functions.Function1;

public final class BooleanFunction implements Function1 {
    public BooleanFunction() {}

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p02) {
        // The listener's result is returned unchanged.
        return DefaultListeners.onVisibilityChanged((Boolean) p02);
    }

    public BooleanFunction(int i) {}
}
