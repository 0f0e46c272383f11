/*
 * Looks up the view with the given id within the holder's item view on each invocation rather than
 * caching it.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

internal class ItemViewFinder3(private val holder: RecyclerView.ViewHolder, @IdRes private val viewId: Int) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById<View>(viewId)
}
