package com.dorderio.app.model

/**
 * A request for designs made from a template that waits to be sent over the pending-designs web
 * socket: the [message] to send and the [templateId] that it is for ("###TEMP###" until the
 * template has its real id).
 */
data class PendingRequest(
    val templateId: String,
    val message: String
)
