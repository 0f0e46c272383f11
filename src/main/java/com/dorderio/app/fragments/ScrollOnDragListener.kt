package com.dorderio.app.fragments

import android.app.Activity
import android.view.DragEvent
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment
import java.lang.ref.WeakReference

/**
 * Scrolls a list while a row is dragged near its top or bottom edge (its left or right edge for a
 * horizontal list), so that a drop target out of sight can be reached; the list is held weakly.
 */
open class ScrollOnDragListener(recycler: Recycler<*>) : View.OnDragListener {
    val recyclerRef = WeakReference(recycler)

    /** Scrolls the list when [event] lies within the edge band of [view], the list; ends the drag state on its end. */
    fun onDragEvent(view: View?, event: DragEvent?) {
        val recycler = recyclerRef.get() ?: return
        event ?: return
        when (event.action) {
            DragEvent.ACTION_DRAG_LOCATION -> {
                val list = recycler.recyclerView
                val horizontal = recycler.isHorizontal()
                val position = if (horizontal) event.x else event.y
                val length = (if (horizontal) (view ?: list).width else (view ?: list).height).toFloat()
                val band = length * EDGE_FRACTION
                val step = when {
                    position < band -> -SCROLL_STEP
                    position > length - band -> SCROLL_STEP
                    else -> 0
                }
                if (step != 0) {
                    val scaled = (step * list.resources.displayMetrics.density).toInt()
                    if (horizontal) list.scrollBy(scaled, 0) else list.scrollBy(0, scaled)
                }
            }
            DragEvent.ACTION_DRAG_ENDED -> recycler.isDragging = false
        }
    }

    /** Keeps receiving the drag's events; on its own, scrolls as [onDragEvent] does. */
    override fun onDrag(view: View?, event: DragEvent?): Boolean = (event != null).also { onDragEvent(view, event) }

    companion object {
        /** The part of the list's length at each end in which a drag scrolls it. */
        const val EDGE_FRACTION = 0.15f

        /** How far one drag event scrolls, in dp. */
        const val SCROLL_STEP = 16
    }
}

/** Adds [fragment] to the view [containerId] of this screen. */
fun ScreenFragment.addChildFragment(fragment: Fragment, @IdRes containerId: Int) {
    childFragmentManager.beginTransaction().add(containerId, fragment).commitNowAllowingStateLoss()
}

/** Adds [fragment] to the view [containerId] of this activity, where it is a fragment activity. */
fun Activity.addFragment(fragment: Fragment, @IdRes containerId: Int) {
    (this as? FragmentActivity)?.supportFragmentManager?.beginTransaction()?.add(containerId, fragment)?.commitNowAllowingStateLoss()
}

/** Removes [fragment] from this activity, where it is a fragment activity. */
fun Activity.removeFragment(fragment: Fragment) {
    (this as? FragmentActivity)?.supportFragmentManager?.beginTransaction()?.remove(fragment)?.commitNowAllowingStateLoss()
}
