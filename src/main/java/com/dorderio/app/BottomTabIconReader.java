/*
 * Wraps BottomTab.provideIcon as a no-argument Kotlin function that returns its result unchanged
 * on each invoke.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabIconReader implements Function0 {
    public BottomTabIconReader() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.provideIcon();
    }

    public BottomTabIconReader(int i) {
    }
}
