package com.dorderio.app.model

import org.json.JSONObject

/**
 * A design that the back-end is still making from the template [templateId]; the pending-designs
 * web socket tells when design [designId] is ready.
 */
data class PendingDesign(val designId: String, val templateId: String) {
    /** The request that subscribes this design on the socket. */
    val request: PendingRequest
        get() = PendingRequest(templateId, JSONObject().put("action", "subscribe").put("design_id", designId).toString())
}
