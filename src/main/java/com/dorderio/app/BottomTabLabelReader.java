/*
 * Wraps BottomTab.provideLabel as a no-argument Kotlin function that returns its result unchanged
 * on each invoke.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabLabelReader implements Function0 {
    public BottomTabLabelReader() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.provideLabel();
    }

    public BottomTabLabelReader(int i) {
    }
}
