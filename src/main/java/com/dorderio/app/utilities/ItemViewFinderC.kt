/*
 * Pairs a view holder with a view id so each call looks up that view in the item view.
 */
package com.dorderio.app.utilities

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class ItemViewFinderC(private val holder: RecyclerView.ViewHolder, @IdRes private val id: Int) : () -> View {
    override operator fun invoke() = holder.itemView.findViewById<View>(id)
}
