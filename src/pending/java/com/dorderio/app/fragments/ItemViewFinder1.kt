package com.dorderio.app.fragments

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Looks the view up on each call, so it follows the holder's current itemView.
 */
internal class ItemViewFinder1(private val holder: RecyclerView.ViewHolder, @IdRes private val viewId: Int) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById(viewId)
}
