package com.dorderio.app.fragments

import android.view.DragEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.anyFragment

/**
 * Drag listener for a list that scrolls the list during a drag and also forwards each drag event
 * to fragments that act as folder drop targets. The list is read through recyclerRef on every use
 * and can be null, in which case no fragments are reached. setHighlightedView stores the view
 * under the drag, and dragView exposes it.
 */
class FolderDropAndScrollOnDragListener(
    recycler: Recycler<*>
) : ScrollOnDragListener(recycler), FolderDragListener {
    private var dropTarget: View? = null

    override val dragView: View?
        get() = dropTarget

    override val recycler: Recycler<*>? get() = recyclerRef.get()

    override fun onDrag(view: View?, event: DragEvent?): Boolean {
        // Scrolls the list first (ScrollOnDragListener.onDrag calls onDragEvent)
        val result = super<ScrollOnDragListener>.onDrag(view, event)

        // Pass the drag on to the fragments that handle folder drops
        val fm = recycler?.fragment?.childFragmentManager
            ?: (recycler?.activity as? FragmentActivity)?.supportFragmentManager

        // Each fragment that is a FolderDragListener gets the same event; the lambda's true or
        // false is handed to anyFragment, and its outcome does not change the returned value.
        fm?.anyFragment { f: ScreenFragment ->
            if (f is FolderDragListener) {
                f.onDrag(view, event)
                true
            } else
                false
        }

        // Only the scroll listener's result is returned.
        return result
    }

    override fun setHighlightedView(view: View?) {
        this.dropTarget = view
    }
}
