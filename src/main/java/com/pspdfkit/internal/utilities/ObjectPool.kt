/*
 * Reuses objects: obtain pops a pooled one or asks the factory for a new one, and recycle adds
 * items back and trims the pool to itemLimit.
 */
package com.pspdfkit.internal.utilities

import java.util.ArrayDeque

internal class ObjectPool<T>(private val creator: Factory<T>, private val itemLimit: Int) {

    private val pool = ArrayDeque<T>()

    private fun trimPool() {
        // Removes items from the head, the earliest recycled, until the size is at most itemLimit.
        while (pool.size > itemLimit) {
            pool.pop()
        }
    }

    fun interface Factory<T> {
        fun create(): T
    }

    fun obtain(): T {
        return pool.takeIf { it.isNotEmpty() }?.pop() ?: creator.create()
    }

    fun recycle(pooledObjects: Collection<T>) {
        pool.addAll(pooledObjects)
        trimPool()
    }
}
