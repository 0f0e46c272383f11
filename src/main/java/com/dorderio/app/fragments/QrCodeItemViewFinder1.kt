/*
 * Looks up a view by id in the holder's item view, searching again on every invoke call.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class QrCodeItemViewFinder1(private val holder: RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)
}
