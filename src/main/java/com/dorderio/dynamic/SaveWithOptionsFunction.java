/*
 * Binds a boolean at construction. When invoked with a coordinator and a Boolean result, it passes
 * all three values to PspdfSaveOffer.offerSaveToDownloads.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function2;

public final class SaveWithOptionsFunction implements Function2 {
    public SaveWithOptionsFunction(boolean flag) {
        // The flag is fixed for the life of the instance, so each distinct value needs its own
        // object.
        this.flag = flag;
    }

    // Variables -------------------------------------------------------------------------------------------------------

    public final boolean flag;

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public Object invoke(Object coordinator, Object result) {
        // The stored flag goes first, ahead of the two invoke arguments.
        return PspdfSaveOffer.offerSaveToDownloads(flag, (PspdfCoordinator)coordinator, (Boolean)result);
    }
}
