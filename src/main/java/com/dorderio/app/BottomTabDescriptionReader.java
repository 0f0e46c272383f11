/*
 * Wraps BottomTab.provideDescription as a no-argument Kotlin function that returns its result
 * unchanged on each invoke.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabDescriptionReader implements Function0 {
    public BottomTabDescriptionReader() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.provideDescription();
    }

    public BottomTabDescriptionReader(int i) {
    }
}
