/*
 * Lets any Context subscribe a pending design through PendingDesignWsPinger.
 */
package com.dorderio.app.network.ws

import android.content.Context
import com.dorderio.app.model.PendingDesign

suspend fun Context.subscribePendingDesign(pendingDesign: PendingDesign) {
    PendingDesignWsPinger.subscribeDesign(this, pendingDesign)
}
