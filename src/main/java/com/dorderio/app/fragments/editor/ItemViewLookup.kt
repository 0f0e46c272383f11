/*
 * Lets code expecting `() -> View` fetch the view for a stored id from a holder's item.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ItemViewLookup(private val holder: RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    /**
     * Searches `holder.itemView` each time it is invoked, never caching the match.
     */
    override fun invoke(): View = holder.itemView.findViewById(id)
}
