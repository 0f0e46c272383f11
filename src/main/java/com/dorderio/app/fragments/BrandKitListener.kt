package com.dorderio.app.fragments

import android.view.DragEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.CommandEvent
import com.dorderio.core.base.recycler.Recycler

/**
 * Drag and drop of brand kit items between the rows of a list: a row dragged ([dragView]) and
 * dropped onto a row that takes drops ([ViewHolderListener]) is moved into that row's folder.
 */
interface BrandKitListener : View.OnDragListener {
    /** The row being dragged; null while nothing is. */
    var dragView: View?

    /** The list whose rows are dragged and dropped onto. */
    fun getRecycler(): Recycler<*>

    /** Hands each drag event over the list to the row under it that takes drops. */
    override fun onDrag(view: View?, event: DragEvent?): Boolean {
        event ?: return false
        val recyclerView = getRecycler().recyclerView
        if (event.action == DragEvent.ACTION_DRAG_STARTED) return true
        if (event.action == DragEvent.ACTION_DRAG_ENDED) {
            resetRows(recyclerView, null)
            dragView?.alpha = 1f
            dragView = null
            return true
        }
        val target = recyclerView.findChildViewUnder(event.x, event.y)
        resetRows(recyclerView, target)
        target ?: return false
        val holder = recyclerView.getChildViewHolder(target) as? ViewHolderListener ?: return false
        val dragged = dragView ?: return false
        if (!holder.acceptsDrops() || dragged === target) return false
        return holder.onDragEvent(event, recyclerView, target, dragged)
    }

    /** Returns every drop row of [recyclerView] other than [keep] to its normal size. */
    private fun resetRows(recyclerView: RecyclerView, keep: View?) {
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            if (child === keep) continue
            val holder = recyclerView.getChildViewHolder(child) as? ViewHolderListener ?: continue
            if (!holder.acceptsDrops()) continue
            holder.containerView.scaleX = 1f
            holder.containerView.scaleY = 1f
        }
    }

    /** A row that items can be dropped onto. */
    interface ViewHolderListener {
        /** The view that grows by [span] while an item is held over the row. */
        val containerView: View

        /** The folder that items dropped onto the row go into; null for the root. */
        val parent: Any?

        /** How much [containerView] grows while an item is held over it. */
        val span: Float

        fun acceptsDrops(): Boolean

        /**
         * Grows the row while [draggedView] is held over [targetView] and, on the drop, asks for the
         * dragged item ([DragEvent.getLocalState]) to be moved into [parent] ("cmdMoveBrandKitElement").
         */
        fun onDragEvent(event: DragEvent, recyclerView: RecyclerView, targetView: View, draggedView: View): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DRAG_ENTERED -> {
                    containerView.scaleX = span
                    containerView.scaleY = span
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    containerView.scaleX = 1f
                    containerView.scaleY = 1f
                }
                DragEvent.ACTION_DROP -> {
                    containerView.scaleX = 1f
                    containerView.scaleY = 1f
                    CommandEvent("cmdMoveBrandKitElement", element = event.localState, obj = parent).post()
                }
            }
            return true
        }
    }
}
