package com.dorderio.core.base.recycler

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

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

    /** Lets go of what the row shows when the list recycles it; [clear] is the same step. */
    open fun recycle() = clear()

    open fun clear() {}
}

/** What a row hears from its list besides its item: bound at a position, detached from the window. */
interface RowEvents {
    fun onBind(position: Int) {}

    fun onDetached() {}
}

/** The row shown in place of an empty list. */
interface EmptyItem : RowEvents {
    // A row names its text view under one of these two names.
    val emptyTextView: TextView get() = textView
    val textView: TextView get() = emptyTextView
}
