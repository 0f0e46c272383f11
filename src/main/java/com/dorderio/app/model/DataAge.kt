package com.dorderio.app.model

import java.util.concurrent.ConcurrentHashMap

/** When the data of one list was loaded: [age] is the time in ms it was loaded at, 0 while never. */
class DataAge {
    @Volatile
    var age: Long = 0L
}

internal val dataAges = ConcurrentHashMap<String, DataAge>()

/** The load time kept for the list of [dataKey]; one is made on first use. */
fun cacheFor(dataKey: String): DataAge = dataAges.getOrPut(dataKey) { DataAge() }

/** The load state of one list, as the PDF screens name it. */
typealias CacheState = DataAge
