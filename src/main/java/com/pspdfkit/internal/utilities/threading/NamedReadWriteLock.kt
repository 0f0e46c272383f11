/*
 * Pairs a reentrant read-write lock with a fixed id, and adds lock calls that return the instance
 * so they can be chained. Finalization hands the lock back to its LockStore so the store can drop
 * its entry.
 */
package com.pspdfkit.internal.utilities.threading

import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * [ReentrantReadWriteLock] with an additional name.
 *
 * Create with the [LockStore.getOrCreateLock] method.
 */
internal class NamedReadWriteLock(id: String, private val lockStore: LockStore) : ReentrantReadWriteLock() {
    private val name: String = id

    fun getId(): String {
        return name
    }

    fun lockRead(): NamedReadWriteLock {
        readLock().lock()
        return this
    }

    fun lockWrite(): NamedReadWriteLock {
        writeLock().lock()
        return this
    }

    fun unlockRead() {
        readLock().unlock()
    }

    fun unlockWrite() {
        writeLock().unlock()
    }

    /**
     * removeLock leaves the entry in place if it holds a different instance with the same id.
     */
    fun finalize() {
        lockStore.removeLock(this)
    }
}
