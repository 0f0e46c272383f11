package com.pspdfkit.internal.utilities.threading

import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Store which allows retrieving or creating ReadWriteLocks by id name.
 *
 * As long as at least one NamedReadWriteLock exists, it is guaranteed to be the only one.
 */
internal class LockStore {
    /**
     * Weak references mean the store never keeps a lock alive; once no caller holds it, it can be
     * collected.
     */
    private val locks = HashMap<String, WeakReference<NamedReadWriteLock>>()

    fun getOrCreateLock(lockId: String): NamedReadWriteLock {
        // Synchronized so concurrent callers with the same id get one shared instance.
        synchronized(locks) {
            // An entry whose lock was collected but not yet removed yields null here and is
            // replaced.
            var lock = locks[lockId]?.get()
            if (lock == null) {
                lock = NamedReadWriteLock(lockId, this@LockStore)
                locks[lockId] = WeakReference(lock)
            }

            return lock
        }
    }

    /**
     * Remove the lock from this manager. Can be safely called even if lock does not already exist in the store.
     *
     * @param lock The lock to remove. The result of calling this method with a lock that already exists but is not the same instance is undefined.
     */
    fun removeLock(lock: NamedReadWriteLock) {
        synchronized(locks) {
            val current = locks[lock.getId()]?.get()
            if (current == null || current === lock) locks.remove(lock.getId())
        }
    }
}
