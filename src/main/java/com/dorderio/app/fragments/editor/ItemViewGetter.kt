/*
 * Wraps one id lookup in a holder's item view as a `Function0` that yields that view.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ItemViewGetter(private val holder: RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    /**
     * No result is stored, so repeated calls repeat the lookup.
     */
    override fun invoke(): View = holder.itemView.findViewById(id)
}
