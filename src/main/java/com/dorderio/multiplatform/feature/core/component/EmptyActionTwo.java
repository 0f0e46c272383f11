/*
 * A no-op Function0 that returns Unit on every call. The int constructor discards its argument, so
 * every instance behaves identically.
 */
package com.dorderio.multiplatform.feature.core.component;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class EmptyActionTwo implements Function0 {
    public EmptyActionTwo() {}

    public EmptyActionTwo(int i) {}

    // Overrides -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
