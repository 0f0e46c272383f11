/*
 * Reattaches a pinger to its socket, then resends the given pending requests.
 */
package com.dorderio.app.network.ws

import androidx.lifecycle.LifecycleCoroutineScope
import com.dorderio.app.model.PendingRequest

suspend fun PendingDesignWsPinger.resumeSubscription(
    onOpen: (suspend () -> Unit)?,
    scope: LifecycleCoroutineScope?,
    pendingRequests: List<PendingRequest>
) {
    // Open signals fire only when the socket is already open.
    if (socket?.state == SocketState.OPEN) {
        client?.emit("open")
        onOpen?.invoke()
    }
    socket?.let { observeSocket(it, scope) }
    sendPendingRequests(pendingRequests)
}
