/*
 * Wraps PspdfEditingOptionsOffer.offerIfNotSeen as a two-argument Kotlin function, so it can be
 * passed where a lambda taking a coordinator and a flag is expected.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function2;

public final class PspdfOfferOptionsFunction implements Function2 {
    public PspdfOfferOptionsFunction() {}

    public PspdfOfferOptionsFunction(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object coordinator, Object flag) {
        // These casts throw ClassCastException unless the arguments are a PspdfCoordinator and a
        // Boolean.
        return PspdfEditingOptionsOffer.offerIfNotSeen((PspdfCoordinator)coordinator, (Boolean)flag);
    }
}
