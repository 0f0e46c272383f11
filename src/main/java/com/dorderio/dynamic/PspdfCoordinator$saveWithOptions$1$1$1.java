package com.dorderio.dynamic;

/**
 * The step of saveWithOptions that its Java lambda (SaveWithOptionsFunction) calls once the document
 * is saved: the save to downloads is offered.
 */
final class PspdfCoordinator$saveWithOptions$1$1$1 {
    private PspdfCoordinator$saveWithOptions$1$1$1() {
    }

    static Object offerSaveToDownloads(boolean showSaving, PspdfCoordinator coordinator, Boolean saved) {
        PspdfCoordinatorSaveWithOptionsKt.showSaveOffer(showSaving, coordinator, saved);
        return kotlin.Unit.INSTANCE;
    }
}
