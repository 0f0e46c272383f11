package com.dorderio.core.base.recycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.RequestCreator
import com.dorderio.core.util.afterLayout

/** A row of a [Recycler]; rows that hold an item report clicks to [Recycler.onItemClick]. */
abstract class RecyclerViewHolder<T>(val recycler: Recycler<T>, v: View, val holdsItem: Boolean = true) : RecyclerView.ViewHolder(v), RowEvents {
    init {
        if (holdsItem)
            v.setOnClickListener { view ->
                val position = recycler.itemPosition(bindingAdapterPosition)
                if (position in recycler.items.indices) recycler.onItemClick(view, position)
            }
    }

    /** Shows [item], the item at [position]; [bindItem] is the same step under its other name. */
    open fun bind(position: Int, item: T) = bindItem(position, item)

    open fun bindItem(position: Int, item: T) {}

    /** Lets go of [item], the item at [position] that the row showed, when the list recycles the row. */
    open fun unbind(position: Int, item: T) {}

    /** The item position and item that the row was last bound to, for [unbind]. */
    internal var recyclePosition = RecyclerView.NO_POSITION
    internal var recycleItem: T? = null

    /** Lets go of what the row shows when the list recycles it; [clear] and [onRecycled] are the same step. */
    open fun recycle() = clear()

    open fun clear() = onRecycled()

    open fun onRecycled() {}

    /**
     * Loads the image at [url] into [imageView] for this row, with [modification] adjusting the
     * request before the loaded-or-failed answer goes to [onLoaded]; the row tags the request.
     */
    fun loadImage(
        url: String?,
        imageView: ImageView,
        modification: Recycler<T>.(RequestCreator) -> Unit,
        onLoaded: ((Boolean) -> Unit)? = null
    ) = recycler.loadImage(url, imageView, this, modification, renderedCallback(onLoaded))

    /** Called once the row's image of [item], the item at [position], has loaded. */
    open fun onItemRendered(position: Int, item: T) {}

    /** [onLoaded], after a loaded image is told to [onItemRendered] with the item the row shows. */
    internal fun renderedCallback(onLoaded: ((Boolean) -> Unit)?): (Boolean) -> Unit = { loaded ->
        if (loaded) recycleItem?.let { onItemRendered(recyclePosition, it) }
        onLoaded?.invoke(loaded)
    }

    /** Runs [block] only while the row shows the item at [position], or is not placed in the list yet. */
    fun runForPosition(position: Int, block: () -> Unit) {
        if (bindingAdapterPosition == RecyclerView.NO_POSITION || recycler.itemPosition(bindingAdapterPosition) == position) block()
    }

    /** The item position of the row. */
    val dataPosition: Int get() = recycler.itemPosition(bindingAdapterPosition)

    /** The item position of the row; null while the row shows no item. */
    val shownPosition: Int? get() = dataPosition.takeIf { bindingAdapterPosition != RecyclerView.NO_POSITION && it in recycler.items.indices }

    /** Whether the row may be dragged, where its list lets rows be dragged. */
    open val isDraggable: Boolean get() = holdsItem

    /** Hands a long press on [v] to [Recycler.onItemLongClick] with the row's item position. */
    open fun onLongClick(v: View): Boolean {
        val position = shownPosition ?: return false
        recycler.onItemLongClick(v, position)
        return true
    }

    /** [onClick] under the name that some rows use. */
    fun setOnClickListener(view: View, action: (position: Int) -> Unit) = onClick(view, action)

    /** Runs [action] with the position of the row's item when [view] is clicked. */
    fun onClick(view: View, action: (position: Int) -> Unit) {
        view.setOnClickListener {
            val position = recycler.itemPosition(bindingAdapterPosition)
            if (position in recycler.items.indices) action(position)
        }
    }

    /** Runs [block] once the view is laid out in the list, unless the list's screen is gone by then. */
    open fun <V : View> V.onLaidOutInRecycler(block: V.() -> Unit) = afterLayout(recycler.fragment, block)

    /** Runs [action] with the item position of this row when [this] view is tapped, see [onClick]. */
    @JvmName("onViewClick")
    fun View.onClick(action: (position: Int) -> Unit) = onClick(this, action)

    /** The item position that the row shows now ([dataPosition]). */
    fun boundPosition() = dataPosition
}

/** What a row hears from its list besides its item: bound at a position, detached from the window. */
interface RowEvents {
    fun onBind(position: Int) {}

    fun onDetached() {}

    /** Called when the row is placed in the list's window; [detach] when it leaves it. */
    fun attach() {}

    fun detach() {}
}

/** The row shown in place of an empty list. */
interface EmptyItem : RowEvents {
    // A row names its text view under one of these three names.
    val emptyTextView: TextView get() = textView
    val textView: TextView get() = emptyText
    val emptyText: TextView get() = emptyTextView

    /** Shows the row's text once the row is placed in the list. */
    override fun attach() {
        emptyTextView.visibility = android.view.View.VISIBLE
    }
}
