/*
 * A stateless no-argument Kotlin function that returns Boolean.FALSE every time it is invoked.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class FalseSupplier implements Function0 {
    public FalseSupplier() {
    }

    @Override
    public final Object invoke() {
        return Boolean.FALSE;
    }

    public FalseSupplier(int i) {
    }
}
