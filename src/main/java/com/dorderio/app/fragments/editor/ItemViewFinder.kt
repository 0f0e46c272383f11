/*
 * Gives callers a zero-argument function returning the view with a fixed id in a holder's item.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ItemViewFinder(private val holder: RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    /**
     * Each call runs a fresh search of the holder's current item view.
     */
    override fun invoke(): View = holder.itemView.findViewById(id)
}
