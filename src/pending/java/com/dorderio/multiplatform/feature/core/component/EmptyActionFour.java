package com.dorderio.multiplatform.feature.core.component;

import kotlin.Unit;

import le.a_2;

/**
 * No-op action that always returns Unit; the int constructor argument is ignored.
 */
public final class EmptyActionFour implements a_2 {
    public EmptyActionFour() {}

    public EmptyActionFour(int i) {}

    // Overrides -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
