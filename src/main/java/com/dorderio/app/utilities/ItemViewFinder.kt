/*
 * Wraps a view holder and view id as a function that looks up that view in the holder's item view.
 */
package com.dorderio.app.utilities

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class ItemViewFinder(private val holder: RecyclerView.ViewHolder, @IdRes private val id: Int) : () -> View {
    override operator fun invoke() = holder.itemView.findViewById<View>(id)
}
