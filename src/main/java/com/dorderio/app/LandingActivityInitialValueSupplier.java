/*
 * Wraps the static LandingActivity.initialValue as a no-argument Kotlin function and returns its
 * result unchanged each time it is invoked.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class LandingActivityInitialValueSupplier implements Function0 {
    public LandingActivityInitialValueSupplier() {
    }

    @Override
    public final Object invoke() {
        return com.dorderio.app.LandingActivity.initialValue();
    }

    public LandingActivityInitialValueSupplier(int i) {
    }
}
