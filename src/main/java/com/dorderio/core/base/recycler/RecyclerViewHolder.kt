package com.dorderio.core.base.recycler

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row of a [Recycler]; rows that hold an item report clicks to [Recycler.onItemClick]. */
abstract class RecyclerViewHolder<T>(val recycler: Recycler<T>, v: View, val holdsItem: Boolean = true) : RecyclerView.ViewHolder(v) {
    init {
        if (holdsItem)
            v.setOnClickListener { view ->
                val position = recycler.itemPosition(bindingAdapterPosition)
                if (position in recycler.items.indices) recycler.onItemClick(view, position)
            }
    }

    abstract fun bind(position: Int, item: T)

    open fun onBind(position: Int) {}

    open fun recycle() {}

    open fun onDetached() {}
}

/** The row shown in place of an empty list. */
interface EmptyItem {
    val emptyTextView: TextView

    fun onBind(position: Int) {}

    fun onDetached() {}
}
