/*
 * Forwards an item to the holder's listener as a long click; nothing happens once that listener is
 * gone.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ProjectItem

internal class ItemLongClickAction(private val holder: ProjectViewHolder<*>) : ((ProjectItem) -> Unit) {
    override fun invoke(item: ProjectItem) {
        holder.listener?.onItemLongClick(item)
    }
}
