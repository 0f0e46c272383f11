package com.dorderio.app

/** The parameters of an analytics event, given as keys each followed by its value. */
fun eventParams(vararg keysAndValues: Any?): Map<String, Any?> =
    keysAndValues.toList().chunked(2).associate { it[0].toString() to it.getOrNull(1) }
