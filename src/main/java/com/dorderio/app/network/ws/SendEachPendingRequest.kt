package com.dorderio.app.network.ws

import com.dorderio.app.model.PendingRequest
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.core.util.log

/**
 * A null list falls back to the stored requests; with no socket nothing is sent.
 */
suspend fun PendingDesignWsPinger.sendEachPendingRequest(pendingRequests: List<PendingRequest>?) {
    (pendingRequests ?: TemplateAutomation.loadPendingRequests()).forEach {
        // Requests that still carry the temporary template id are not sent
        if(it.templateId == "###TEMP###") return@forEach
        val message = it.message
        log("Websocket message sent $message")
        socket?.send(message)
    }
}
