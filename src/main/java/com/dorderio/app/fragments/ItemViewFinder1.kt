/*
 * Finds the view with the given id inside a RecyclerView holder's item view, searching again on
 * every call.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

internal class ItemViewFinder1(private val holder: RecyclerView.ViewHolder, @IdRes private val viewId: Int) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById<View>(viewId)
}
