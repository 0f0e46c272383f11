/*
 * Wraps BottomTab.provideState as a no-argument Kotlin function that returns its result unchanged
 * on each invoke.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabStateReader implements Function0 {
    public BottomTabStateReader() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.provideState();
    }

    public BottomTabStateReader(int i) {
    }
}
