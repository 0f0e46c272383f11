/*
 * Supplies, as a no-argument function, the child view with a given id inside a RecyclerView
 * holder's item.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ItemViewById(private val holder: RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    /**
     * Searches the item view again on every call; nothing is cached.
     */
    override fun invoke(): View = holder.itemView.findViewById(id)
}
