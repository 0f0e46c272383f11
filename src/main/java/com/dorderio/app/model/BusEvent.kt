package com.dorderio.app.model

/**
 * A [CommandEvent] that carries only its [command], as the photo pickers and the team picker send
 * and receive it.
 */
open class BusEvent(command: String) : CommandEvent(command)
