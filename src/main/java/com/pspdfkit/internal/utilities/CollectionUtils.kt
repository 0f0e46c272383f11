package com.pspdfkit.internal.utilities

import java.util.ArrayList

/**
 * Converts collection to an [ArrayList].
 */
internal fun <E> Collection<E>.toArrayList(): ArrayList<E> {
    // Always returns a new list, so later changes do not affect the source collection.
    return ArrayList(this)
}
