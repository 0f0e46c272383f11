package com.dorderio.dynamic;

/**
 * The step of PspdfCoordinator's offerEditingOptions that its Java lambda (PspdfOfferOptionsFunction)
 * calls once the document shows: the options are offered unless they were seen before.
 */
final class PspdfEditingOptionsOffer {
    private PspdfEditingOptionsOffer() {
    }

    static Object offerIfNotSeen(PspdfCoordinator coordinator, Boolean shown) {
        PspdfCoordinator.offerIfNotSeen(coordinator, shown);
        return kotlin.Unit.INSTANCE;
    }
}
