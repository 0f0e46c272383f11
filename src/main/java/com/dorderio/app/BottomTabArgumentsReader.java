/*
 * Wraps BottomTab.provideArguments as a no-argument Kotlin function that returns its result
 * unchanged on each invoke.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabArgumentsReader implements Function0 {
    public BottomTabArgumentsReader() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.provideArguments();
    }

    public BottomTabArgumentsReader(int i) {
    }
}
