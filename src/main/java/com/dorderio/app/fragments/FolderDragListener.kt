/*
 * Turns a RecyclerView into a drop area for moving dragged items into folders. DragStarter starts
 * a platform drag that carries the item as its local state. onDrag then finds the visible child
 * under the pointer for each event. If that child's view holder is a DropTarget and accepts the
 * item, onDrag scales it up and highlights it. Implementers supply recycler, dragView and
 * setHighlightedView, and dragView is treated as the view currently highlighted. A drop on an
 * accepting target sends a "cmdUpdateParentIdOfElement" event with the dragged item and the
 * target's parent.
 */
package com.dorderio.app.fragments

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.Build
import android.util.Log
import android.view.DragEvent
import android.view.View
import android.view.ViewParent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.Event
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.logException
import java.util.concurrent.CancellationException

interface FolderDragListener : View.OnDragListener {

    companion object DragStarter {
        /**
         * The item travels as the drag's local state, with no ClipData and no flags. Below Android
         * N startDrag is used, and from N on startDragAndDrop. Failures are logged, but a
         * CancellationException is rethrown.
         */
        fun startDrag(recycler: Recycler<*>, v: View, item: Any) {
            try {
                val shadowBuilder = View.DragShadowBuilder(v)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    v.startDrag(null, shadowBuilder, item, 0)
                } else {
                    v.startDragAndDrop(null, shadowBuilder, item, 0)
                }
                recycler.onDragStarted(0, null)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                logException(Log.ERROR, e)
            }
        }
    }

    /**
     * Only view holders that implement this are recognised as drop targets. onDrop accepts when
     * three checks pass: a dragged item is present and differs from parent, there is a parent or
     * acceptsUnparented is true, and the drop point lies inside the drop view. When dropView is
     * null, the position check is skipped.
     */
    interface DropTarget {
        val dropView: View?

        val scale: Float

        /**
         * Returns whether the dragged item can be dropped on [dropView] at the position of [event].
         */
        fun onDrop(event: DragEvent, recyclerView: RecyclerView?, v: View, dropView: View): Boolean =
            (
                event.localState != null && event.localState != parent
            ) && (
                parent != null || acceptsUnparented
            ) && (
                this.dropView == null || run {
                    // Offset of the drop view inside the recycler view
                    var left = 0
                    var top = 0
                    var parent = if (dropView is ViewParent) dropView as ViewParent else null
                    var grandParent = parent?.parent

                    // Adds the left and top of the drop view and of each ancestor in turn. The
                    // walk continues through the given recyclerView and stops at the first other
                    // RecyclerView or at a parent that is not a View.
                    while(parent is View && (parent == recyclerView || parent !is RecyclerView)) {
                        parent as View
                        left += parent.left
                        top += parent.top
                        parent = grandParent
                        grandParent = grandParent?.parent
                    }

                    // For example, with offsets summing to (16, 208) and a 100×50 drop view, x
                    // must lie in 16..116 and y in 208..258.
                    left <= event.x && event.x <= left + dropView.width &&
                    top <= event.y && event.y <= top + dropView.height
                }
            )

        /**
         * If this object has a parent it should return it here to avoid dropping an object in the
         * same parent list
         */
        val parent: Any?
            get() = null

        /**
         * If this drop target can be parented to items that have not yet been parented yet, return
         * true here
         */
        val acceptsUnparented: Boolean
            get() = true
    }

    /**
     * The list whose visible children are searched for drop targets.
     */
    val recycler: Recycler<*>?

    val dragView: View?

    fun setHighlightedView(view: View?)

    /**
     * Deselects the highlighted view, animates it back to scale 1 over 200 ms, and clears the
     * highlight.
     */
    private fun resetDropTarget(deselect: Boolean = true) {
        dragView?.isSelected = false

        dragView?.run {
            val anim = ObjectAnimator.ofPropertyValuesHolder(dragView,
                PropertyValuesHolder.ofFloat("scaleX", 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f)
            )
            anim.duration = 200L
            anim.start()
        }

        setHighlightedView(null)
    }

    /**
     * Calls action with each visible DropTarget child except v, passing its dropView or else the
     * child itself. The highlight is cleared unless skipSelection is set.
     */
    private fun forEachChildTarget(v: View?, skipSelection: Boolean = false, action: (View, DropTarget) -> Unit) {
        recyclerView?.run {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child == v) continue

                recyclerView?.getChildViewHolder(child)?.let {
                    if (it is DropTarget) {
                        val viewToScale = it.dropView ?: child

                        action(viewToScale, it)
                    }
                }
            }
        }

        if (!skipSelection)
            setHighlightedView(null)
    }

    /**
     * Returns the child under the event position, or null when there is none or it is v.
     */
    private fun findChildUnder(v: View?, event: DragEvent): View? {
        return recyclerView?.run {
            // For a Fragment implementer, walks up to the ancestor sitting directly inside the
            // nearest enclosing RecyclerView and subtracts that ancestor's offset. For example,
            // with that ancestor at top 300 and event.y at 350, the child is looked up at y 50.
            var parent = if (this@FolderDragListener !is Fragment) null else {
                var grandParent = this.parent
                var greatest: View = this

                while(grandParent !is RecyclerView) {
                    greatest = grandParent as View
                    grandParent = grandParent.parent
                }

                greatest
            }

            findChildViewUnder(event.x - (parent?.left ?: 0), event.y - (parent?.top ?: 0))?.takeIf { it != v }
        }
    }

    /**
     * Null while there is no recycler or it has been destroyed, which turns every lookup into a
     * no-op.
     */
    private val recyclerView
        get() = recycler?.takeIf { !it.isDestroyed }?.recyclerView

    override fun onDrag(v: View?, event: DragEvent?): Boolean {
        event ?: return false

        when (event.action) {
            DragEvent.ACTION_DRAG_LOCATION,
            DragEvent.ACTION_DRAG_ENTERED,
            DragEvent.ACTION_DRAG_EXITED -> {
                val child = findChildUnder(v, event)

                if (child != null) {
                    val viewHolder = recyclerView?.getChildViewHolder(child)
                    val dropTarget = viewHolder as? DropTarget
                    val viewToScale = dropTarget?.dropView ?: child

                    // Nothing happens when the hovered child is already the highlighted view and
                    // has no separate drop view.
                    if (viewToScale != dragView || viewToScale != child) {
                        if (event.action != DragEvent.ACTION_DRAG_EXITED && dropTarget != null && dropTarget.onDrop(event, recyclerView, child, viewToScale)) {
                            // Animates only on a change of target, so repeated LOCATION events
                            // don't restart the animation on the same view.
                            if (viewToScale != dragView) {
                                resetDropTarget(false)
                                viewToScale.isSelected = true
                                val anim = ObjectAnimator.ofPropertyValuesHolder(viewToScale,
                                    PropertyValuesHolder.ofFloat("scaleX", dropTarget.scale),
                                    PropertyValuesHolder.ofFloat("scaleY", dropTarget.scale)
                                )
                                anim.duration = 200L
                                anim.start()

                                setHighlightedView(viewToScale)
                            }
                        } else {
                            resetDropTarget(false)
                        }
                    }
                } else {
                    resetDropTarget(event.action == DragEvent.ACTION_DRAG_ENTERED)
                }
            }
            DragEvent.ACTION_DRAG_STARTED -> {
                // Pulse all visible drop targets
                forEachChildTarget(v, skipSelection = true) { view, target ->
                    val anim = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat("scaleX", target.scale),
                        PropertyValuesHolder.ofFloat("scaleY", target.scale)
                    )
                    anim.duration = 200L
                    // One reverse repeat scales each target up and back, 200 ms each way, without
                    // selecting it.
                    anim.repeatCount = 1
                    anim.repeatMode = ValueAnimator.REVERSE
                    anim.start()
                }
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                // Resets every visible target immediately, without animation, and clears the
                // highlight.
                forEachChildTarget(v) { view, _ ->
                    view.scaleX = 1f
                    view.scaleY = 1f
                    view.isSelected = false
                }
            }
            DragEvent.ACTION_DROP -> {
                val child = findChildUnder(v, event)

                if (child != null) {
                    val viewHolder = recyclerView?.getChildViewHolder(child)
                    val dropTarget = viewHolder as? DropTarget
                    val viewToScale = dropTarget?.dropView ?: child

                    // Acceptance is checked again at the drop position, so a drop outside an
                    // accepting view sends nothing.
                    if (dropTarget?.onDrop(event, recyclerView, child, viewToScale) == true)
                        Event(
                            "cmdUpdateParentIdOfElement",
                            itemId = event.localState,
                            parentId = dropTarget.parent
                        ).send(0)
                }
            }
        }

        // Returning true for ACTION_DRAG_STARTED keeps the platform delivering this drag's events.
        // ACTION_DROP reports false.
        return event.action == DragEvent.ACTION_DRAG_STARTED || event.action == DragEvent.ACTION_DRAG_ENTERED
    }

}
