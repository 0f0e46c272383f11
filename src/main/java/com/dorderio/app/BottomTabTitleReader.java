/*
 * Wraps BottomTab.provideTitle as a no-argument Kotlin function that returns its result unchanged
 * on each invoke.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabTitleReader implements Function0 {
    public BottomTabTitleReader() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.provideTitle();
    }

    public BottomTabTitleReader(int i) {
    }
}
