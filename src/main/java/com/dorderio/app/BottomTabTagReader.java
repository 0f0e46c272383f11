/*
 * Wraps BottomTab.provideTag as a no-argument Kotlin function that returns its result unchanged on
 * each invoke.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabTagReader implements Function0 {
    public BottomTabTagReader() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.provideTag();
    }

    public BottomTabTagReader(int i) {
    }
}
