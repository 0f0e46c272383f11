/*
 * Wraps SignIn.DefaultImpls.defaultValue as a no-argument Kotlin function that returns its result
 * unchanged on each invoke.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class SignInDefaultSupplier implements Function0 {
    public SignInDefaultSupplier() {
    }

    @Override
    public final Object invoke() {
        return com.dorderio.app.SignIn.DefaultImpls.defaultValue();
    }

    public SignInDefaultSupplier(int i) {
    }
}
