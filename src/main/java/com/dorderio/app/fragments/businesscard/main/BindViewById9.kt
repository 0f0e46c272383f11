/*
 * Each invocation searches the holder's item view and its descendants for the given id, repeating
 * the search every call.
 */
package com.dorderio.app.fragments.businesscard.main

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class BindViewById9<T : View>(private val holder: RecyclerView.ViewHolder, @IdRes private val id: Int) : Function0<T> {

    override fun invoke(): T = holder.itemView.findViewById(id)
}
