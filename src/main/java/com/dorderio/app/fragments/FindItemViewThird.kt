/*
 * Looks up a child view by id in the holder's item view, freshly on each invocation. It has the
 * same body as FindItemView.
 */
package com.dorderio.app.fragments

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FindItemViewThird(private val holder: RecyclerView.ViewHolder, private val id: Int) : () -> View {
    override fun invoke() =
        holder.itemView.findViewById<View>(id)
}
