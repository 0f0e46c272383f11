/*
 * Exposes PspdfCoordinator.unlockIfRequested as a Kotlin Function2 that takes the coordinator and
 * a Boolean flag and returns whatever that method returns.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function2;

public final class PspdfUnlockFunction implements Function2 {
    public PspdfUnlockFunction() {}

    public PspdfUnlockFunction(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object coordinator, Object flag) {
        // An argument of the wrong type fails at the cast with ClassCastException.
        return PspdfCoordinator.unlockIfRequested((PspdfCoordinator)coordinator, (Boolean)flag);
    }
}
