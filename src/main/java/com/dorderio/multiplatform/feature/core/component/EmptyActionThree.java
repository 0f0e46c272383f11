/*
 * A zero-argument Kotlin function that performs no work and returns Unit. Neither constructor
 * stores anything, because the int parameter is ignored.
 */
package com.dorderio.multiplatform.feature.core.component;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class EmptyActionThree implements Function0 {
    public EmptyActionThree() {}

    public EmptyActionThree(int i) {}

    // Overrides -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
