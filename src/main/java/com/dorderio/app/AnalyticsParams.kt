package com.dorderio.app

/** Builds the parameters of an analytics event. */
object AnalyticsParams {
    /** The parameters of an event that carries the one value [value] under [key]. */
    @JvmStatic
    fun of(key: String, value: Any?): Map<String, Any?> = mapOf(key to value)
}

/** The parameters of an event that carries the one value [value] under [key]. */
fun analyticsParams(key: String, value: Any?): Map<String, Any?> = AnalyticsParams.of(key, value)

/** The parameters of an event that carries the one value [value] under [key]. */
fun paramsOf(key: String, value: Any?): Map<String, Any?> = AnalyticsParams.of(key, value)
