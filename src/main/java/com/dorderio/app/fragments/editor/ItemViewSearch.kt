/*
 * Yields, whenever invoked, the view with the given id from a RecyclerView holder's item view.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ItemViewSearch(private val holder: RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    /**
     * Performs a new `findViewById` on each invocation instead of keeping the result.
     */
    override fun invoke(): View = holder.itemView.findViewById(id)
}
