package com.dorderio.app.utilities

/** Records analytics events that carry one parameter. */
object AnalyticsCalls {
    /**
     * Records [event] on [analytics] with the parameter [key] = [value]. [flags] says where: 4
     * writes it to the in-app log, 8 records it as an event.
     */
    fun record(key: String, value: Any?, analytics: Analytics, event: String, flags: Int) {
        if (flags and 4 != 0) analytics.log("$event: $key=$value")
        if (flags and 8 != 0) analytics.track(event, mapOf(key to value))
    }
}
