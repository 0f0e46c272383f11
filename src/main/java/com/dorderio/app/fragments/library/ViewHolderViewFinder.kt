/*
 * Packages a view holder and view id as a function that finds that child view afresh on every
 * call.
 */
package com.dorderio.app.fragments.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolderViewFinder(val holder: RecyclerView.ViewHolder, val id: Int) : () -> View {
    override fun invoke(): View = holder.itemView.findViewById(id)
}
