/*
 * Packs a holder and id into a `Function0<View>` that finds the matching child view.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ItemViewSelector(private val holder: RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    /**
     * Each call repeats the search in the holder's item view; results are not kept.
     */
    override fun invoke(): View = holder.itemView.findViewById(id)
}
