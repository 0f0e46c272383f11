package com.dorderio.app.activity.main

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/** Sets that screens share between threads. */
object Sets {
    /** A new empty set that may be read and written from several threads; [kind] names how it is made. */
    fun <T> newSet(kind: String): MutableSet<T> = Collections.newSetFromMap(ConcurrentHashMap())
}
