/*
 * Wraps BottomTab.provideScreen as a no-argument Kotlin function and returns its result unchanged
 * on each invoke.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabScreenReader implements Function0 {
    public BottomTabScreenReader() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.provideScreen();
    }

    public BottomTabScreenReader(int i) {
    }
}
