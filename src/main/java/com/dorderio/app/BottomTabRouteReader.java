/*
 * Wraps BottomTab.provideRoute as a no-argument Kotlin function that returns its result unchanged
 * on each invoke.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabRouteReader implements Function0 {
    public BottomTabRouteReader() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.provideRoute();
    }

    public BottomTabRouteReader(int i) {
    }
}
