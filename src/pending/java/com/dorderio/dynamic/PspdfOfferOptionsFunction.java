package com.dorderio.dynamic;

import le.o_2;

public final class PspdfOfferOptionsFunction implements o_2 {
    public PspdfOfferOptionsFunction() {}

    public PspdfOfferOptionsFunction(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object coordinator, Object flag) {
        // Arguments must be a PspdfCoordinator and a Boolean or the casts throw
        // ClassCastException; the int argument is ignored.
        return PspdfCoordinator$offerEditingOptions$1$1.dismissIfRequested((PspdfCoordinator)coordinator, (Boolean)flag);
    }
}
