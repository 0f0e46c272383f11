/*
 * Finds the view with the given id under the holder's item view on each call, with no caching, and
 * returns null when none is found.
 */
package com.dorderio.app.fragments.businesscard.main

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class BindOptionalViewById<T : View>(private val holder: RecyclerView.ViewHolder, @IdRes private val id: Int) : Function0<T?> {

    override fun invoke(): T? = holder.itemView.findViewById(id)
}
