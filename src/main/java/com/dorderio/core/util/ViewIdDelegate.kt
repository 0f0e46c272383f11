package com.dorderio.core.util

import android.view.View
import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

/**
 * Looks the view up in the fragment's current view on each read, so it follows view recreation.
 * A required view that is missing throws.
 */
class ViewIdDelegate<V : View?>(private val fragment: Fragment, private val id: Int, private val optional: Boolean = false) : Lazy<V> {
    @Suppress("UNCHECKED_CAST")
    override val value: V
        get() {
            val v = fragment.view?.findViewById<View>(id)
            if (v == null && !optional) throw IllegalStateException("View ${fragment.resources.getResourceEntryName(id)} not found in ${fragment.javaClass.simpleName}")
            return v as V
        }

    /** As the main constructor; [asOptional] is the other name of [optional]. */
    constructor(fragment: Fragment, id: Int, optional: Boolean = false, asOptional: Boolean) : this(fragment, id, optional || asOptional)

    override fun isInitialized() = fragment.view != null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): V = value
}
