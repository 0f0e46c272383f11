/*
 * Waits seven seconds, then drops and unsubscribes the socket only while environmentCount is
 * positive.
 */
package com.dorderio.app.network.ws

import com.dorderio.core.base.environmentCount
import kotlinx.coroutines.delay

suspend fun PendingDesignWsPinger.unsubscribeAfterDelay() {
    delay(7000)

    if (environmentCount() <= 0)
        return

    socket = null
    unsubscribeSocket()
}
