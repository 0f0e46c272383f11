/*
 * Wraps BottomTab.provideBadge as a no-argument Kotlin function that returns its result unchanged
 * on each invoke.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabBadgeReader implements Function0 {
    public BottomTabBadgeReader() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.provideBadge();
    }

    public BottomTabBadgeReader(int i) {
    }
}
