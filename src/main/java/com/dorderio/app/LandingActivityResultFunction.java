/*
 * Adapts a two-argument Kotlin function to the static LandingActivity.handleResult, casting the
 * first argument to LandingActivity and the second to a Boolean.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function2;

public final class LandingActivityResultFunction implements Function2 {
    public LandingActivityResultFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object signedIn) {
        return com.dorderio.app.LandingActivity.handleResult((com.dorderio.app.LandingActivity) activity, (Boolean) signedIn);
    }

    public LandingActivityResultFunction(int i) {
    }
}
