/*
 * Keeps an annotation's properties as integer keys mapped to values, along with a record of which
 * keys changed since the last reset. Writes go through setProperty or copyFrom. Each write that
 * changes a value can mark its key dirty, set the dirty flag and report the old and new value to
 * one registered listener, unless suppression is switched on. Callers later read getDirtyFields or
 * isDirty and call resetDirty once the changes are handled. Many reading and writing methods lock
 * on the map itself, so a copyFrom and a setProperty on different threads do not interleave.
 */
package com.pspdfkit.internal.annotations.properties

import androidx.collection.SparseArrayCompat
import androidx.collection.forEach

/**
 * A property map to track annotation changes.
 */
class AnnotationPropertyMap {
    /**
     * Values keyed by property id. setProperty never stores null: a null write removes the entry
     * instead.
     */
    private val properties: SparseArrayCompat<Any>

    /**
     * Keys written with notification since the last clear, kept in first-change order when the
     * default LinkedHashSet is used.
     */
    private val dirtyFields: MutableSet<Int>

    private var listener: PropertyChangeListener? = null

    /**
     * Set together with dirtyFields but cleared only by resetDirty, so it stays true after
     * clearDirtyFields or removeProperty empty the set.
     */
    private var dirty = false

    /**
     * When true, setProperty stores values without marking them dirty or calling the listener, and
     * copyFrom skips its notification pass.
     */
    private var suppressListener = false

    constructor() {
        this.properties = SparseArrayCompat<Any>()
        this.dirtyFields = LinkedHashSet()
    }

    /**
     * Copies the values but starts with no dirty fields and no listener.
     */
    constructor(source: AnnotationPropertyMap) {
        properties = source.properties.clone()
        dirtyFields = LinkedHashSet()
    }

    /**
     * Uses the given array and set directly, so changes made through this map are visible to
     * whoever else holds them.
     */
    constructor(
        propertiesMap: SparseArrayCompat<Any> = SparseArrayCompat(),
        dirtyFields: MutableSet<Int> = LinkedHashSet(),
    ) {
        this.properties = propertiesMap
        this.dirtyFields = dirtyFields
    }

    fun setListener(listener: PropertyChangeListener?) {
        this.listener = listener
    }

    @Synchronized
    fun removeProperty(key: Int) {
        properties.remove(key)
        dirtyFields.remove(key)
    }

    @Synchronized
    fun getDirtyFields(): Set<Int> {
        return dirtyFields.toSet()
    }

    /**
     * Returns the live array without locking, so changes made through it bypass dirty tracking and
     * the listener.
     */
    fun getProperties(): SparseArrayCompat<Any> {
        return properties
    }

    @Synchronized
    fun hasDirtyFields(): Boolean {
        return !dirtyFields.isEmpty()
    }

    override fun equals(other: Any?): Boolean {
        return equalsExcluding(other, null)
    }

    @Synchronized
    fun isDirty(): Boolean {
        return dirty
    }

    /**
     * Folds each key and value in index order. For example, a single entry with key 3 and value
     * hash 5 gives 37*0+3 = 3, then 37*3+5 = 116.
     */
    override fun hashCode(): Int {
        var result = 0
        properties.forEach { key, value ->
            result = 37 * result + key
            result = 37 * result + value.hashCode()
        }
        return result
    }

    override fun toString(): String {
        return "AnnotationPropertyMap{${describeProperties()}}"
    }

    private fun describeProperties(): String {
        return properties.toString()
    }

    fun copyFrom(properties: AnnotationPropertyMap, markDirty: Boolean) {
        synchronized(this) {
            // Runs before the clear so the listener compares this map's old values against the
            // incoming ones.
            notifyDifferences(this, properties)
            // Keys missing from the source are dropped here without being reported to the
            // listener.
            this.properties.clear()
            properties.properties.forEach { key, value ->
                this.properties.put(key, value)
                if (markDirty) {
                    dirtyFields.add(key)
                    dirty = true
                }
            }
            // Without markDirty, the copied state becomes the new clean baseline and any dirty
            // marks from earlier writes are discarded.
            if (!markDirty) {
                resetDirty()
            }
        }
    }

    /**
     * Resets the dirty flag and clears stored dirty fields.
     */
    @Synchronized
    fun resetDirty() {
        clearDirtyFields()
        dirty = false
    }

    /**
     * Notifies the listener about all the differences between this property map and the new property map in `newMap`.
     *
     * @param oldMap The old map (this).
     * @param newMap The new map to compare against.
     */
    private fun notifyDifferences(oldMap: AnnotationPropertyMap, newMap: AnnotationPropertyMap) {
        if (suppressListener) return

        listener?.let {
            // Only keys present in the new map are compared, and a key absent from the old map is
            // reported with an old value of null.
            newMap.properties.forEach { key, newValue ->
                val oldValue = oldMap.properties.get(key)
                if (oldValue != newValue) {
                    it.onPropertyChanged(key, oldValue, newValue)
                }
            }
        }
    }

    fun setProperty(key: Int, value: Any?, notifyListener: Boolean = true) {
        updateProperty(key, value, notifyListener)
    }

    @Synchronized
    private fun updateProperty(key: Int, value: Any?, notifyListener: Boolean) {
        val oldValue = properties.get(key)
        // An equal value, including null written to an absent key, returns early with no dirty
        // mark and no callback.
        if (oldValue == value) {
            return
        }
        if (value == null) {
            properties.remove(key)
        } else {
            properties.put(key, value)
        }
        // Suppression and notifyListener=false both skip dirty tracking as well as the callback,
        // so such writes do not appear in getDirtyFields.
        if (!suppressListener && notifyListener) {
            dirtyFields.add(key)
            dirty = true
            listener?.onPropertyChanged(key, oldValue, value)
        }
    }

    fun setSuppressListener(suppress: Boolean) {
        suppressListener = suppress
    }

    @Synchronized
    fun clearDirtyFields() {
        dirtyFields.clear()
    }

    @Synchronized
    fun containsProperty(key: Int): Boolean {
        return properties.get(key) != null
    }

    fun equalsExcluding(other: Any?, excludedKeys: Set<Int>?): Boolean {
        if (this === other) return true
        if (other !is AnnotationPropertyMap) return false
        // The size check counts every key, including excluded ones.
        if (properties.size() != other.properties.size()) return false

        properties.forEach { key, value ->
            if (excludedKeys != null && excludedKeys.contains(key)) return@forEach
            if (value != other.properties.get(key)) {
                return false
            }
        }
        return true
    }

    interface PropertyChangeListener {
        fun onPropertyChanged(
            propertyKey: Int,
            oldValue: Any?,
            newValue: Any?,
        )
    }

    companion object
}
