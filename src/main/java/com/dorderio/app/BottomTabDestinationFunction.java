/*
 * Wraps BottomTab.provideDestination as a no-argument Kotlin function and returns that result
 * unchanged each time it is invoked.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabDestinationFunction implements Function0 {
    public BottomTabDestinationFunction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.provideDestination();
    }

    public BottomTabDestinationFunction(int i) {
    }
}
