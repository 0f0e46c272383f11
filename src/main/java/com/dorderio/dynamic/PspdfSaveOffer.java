package com.dorderio.dynamic;

/**
 * The step of saveWithOptions that its Java lambda (SaveWithOptionsFunction) calls once the document
 * is saved: the save to downloads is offered.
 */
final class PspdfSaveOffer {
    private PspdfSaveOffer() {
    }

    static Object offerSaveToDownloads(boolean showSaving, PspdfCoordinator coordinator, Boolean saved) {
        PspdfCoordinatorSaveWithOptionsKt.showSaveOffer(showSaving, coordinator, saved);
        return kotlin.Unit.INSTANCE;
    }
}
