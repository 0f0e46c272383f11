package com.dorderio.app.fragments

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Not cached: each invoke repeats findViewById on holder's itemView.
 */
internal class ItemViewFinder3(private val holder: RecyclerView.ViewHolder, @IdRes private val viewId: Int) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById(viewId)
}
