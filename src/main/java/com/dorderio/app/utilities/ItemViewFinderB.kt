/*
 * Turns a view holder and view id into a function that finds that view in the holder's item view.
 */
package com.dorderio.app.utilities

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class ItemViewFinderB(private val holder: RecyclerView.ViewHolder, @IdRes private val id: Int) : () -> View {
    override operator fun invoke() = holder.itemView.findViewById<View>(id)
}
