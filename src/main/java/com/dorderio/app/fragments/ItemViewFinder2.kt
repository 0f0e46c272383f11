/*
 * A function object that looks up a view by id in the holder's item view each time it is invoked.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

internal class ItemViewFinder2(private val holder: RecyclerView.ViewHolder, @IdRes private val viewId: Int) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById<View>(viewId)
}
