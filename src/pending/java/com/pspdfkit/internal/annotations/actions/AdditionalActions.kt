/*
 * Stores at most one action per trigger event in a backing hash map; equality and hash code depend
 * only on that map's contents.
 */
package com.pspdfkit.internal.annotations.actions

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import java.util.Collections
import java.util.HashMap

/** Holds additional actions keyed by the event that triggers them. */
class AdditionalActions internal constructor(initialCapacity: Int = 0) {
    private val actions: HashMap<AnnotationTriggerEvent, Action> = HashMap(initialCapacity)

    /**
     * Passing null removes any action stored for the event, so the map never holds null values.
     */
    fun setAction(triggerEvent: AnnotationTriggerEvent, action: Action?) {
        if (action == null) {
            actions.remove(triggerEvent)
        } else {
            actions[triggerEvent] = action
        }
    }

    /** Returns read only map of additional actions. */
    public fun getActions(): Map<AnnotationTriggerEvent, Action> {
        // Returns an unmodifiable view over the backing map, which still reflects later setAction
        // calls.
        return Collections.unmodifiableMap(actions)
    }

    fun isEmpty(): Boolean {
        return actions.isEmpty()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdditionalActions

        if (actions != other.actions) return false

        return true
    }

    override fun hashCode(): Int {
        return actions.hashCode()
    }

    fun getAction(triggerEvent: AnnotationTriggerEvent): Action? {
        return actions[triggerEvent]
    }

    /**
     * Exposes the backing map's live entry set, so changes made through it alter the stored
     * actions.
     */
    fun getEntries(): MutableSet<MutableMap.MutableEntry<AnnotationTriggerEvent, Action>> = actions.entries
}
