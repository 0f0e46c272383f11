/*
 * Each invoke searches the holder's current itemView by id, so no lookup result is kept between
 * calls.
 */
package com.dorderio.app.fragments.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolderViewFinderB(val holder: RecyclerView.ViewHolder, val id: Int) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById(id)
}
