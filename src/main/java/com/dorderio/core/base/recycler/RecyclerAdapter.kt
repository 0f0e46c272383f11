/*
 * Adapts a Recycler to a RecyclerView: it counts rows, picks view types, inflates rows from the
 * Recycler's layouts and binds them, then passes recycling and window attach and detach on to the
 * rows. Binding records the item and its position on the row, and recycling hands that record to
 * unbind before clearing it.
 */
package com.dorderio.core.base.recycler

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/** Shows a [Recycler]'s headers, items and footers, or one empty row while it has no items. */
open class RecyclerAdapter<T>(private val initialRecycler: Recycler<T>) : RecyclerView.Adapter<RecyclerViewHolder<T>>() {
    /** The list that the adapter shows: the one it was made for, unless a host points it at another. */
    var recyclerRef: WeakReference<out Recycler<*>> = WeakReference(initialRecycler)

    /**
     * Falls back to the first list once the weak reference is cleared; the cast is unchecked, so a
     * list of another item type is not caught here.
     */
    @Suppress("UNCHECKED_CAST")
    private val recycler: Recycler<T> get() = (recyclerRef.get() ?: initialRecycler) as Recycler<T>

    private val showsEmpty get() = recycler.items.isEmpty() && recycler.emptyShown

    /**
     * For 2 headers, 5 items and 1 footer this gives 8 rows.
     */
    override fun getItemCount() =
        if (showsEmpty) 1 else recycler.headerCount() + recycler.items.size + recycler.footerCount()

    override fun getItemViewType(position: Int) =
        if (showsEmpty) recycler.emptyViewType() else recycler.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<T> =
        if (viewType == recycler.emptyViewType())
            recycler.createEmptyViewHolder(recycler.inflater.inflate(recycler.emptyLayoutId(), parent, false), viewType)
        else
            recycler.createViewHolder(viewType, recycler.inflater.inflate(recycler.getItemLayout(viewType), parent, false))

    override fun onBindViewHolder(holder: RecyclerViewHolder<T>, position: Int) {
        holder.onBind(position)
        if (holder is EmptyItem) {
            // The resource text is used only when emptyText() gives an empty string.
            holder.emptyTextView.text = recycler.emptyText().ifEmpty { holder.itemView.context.getString(recycler.emptyTextId()) }
            return
        }
        val itemPosition = recycler.itemPosition(position)
        // Rows that hold no item, or whose mapped position falls outside the items, get only
        // onBind.
        if (holder.holdsItem && itemPosition in recycler.items.indices) {
            holder.recyclePosition = itemPosition
            holder.recycleItem = recycler.items[itemPosition]
            holder.bind(itemPosition, recycler.items[itemPosition])
        }
    }

    override fun onViewRecycled(holder: RecyclerViewHolder<T>) {
        val item = holder.recycleItem
        // Unbinds with the same item and position recorded at bind time, before the record is
        // cleared.
        if (item != null) holder.unbind(holder.recyclePosition, item)
        holder.recycleItem = null
        holder.recyclePosition = RecyclerView.NO_POSITION
        holder.recycle()
    }

    override fun onViewAttachedToWindow(holder: RecyclerViewHolder<T>) {
        holder.attach()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerViewHolder<T>) {
        holder.onDetached()
        holder.detach()
    }
}
