/*
 * Each invoke finds the view with the given id in the holder's itemView, throwing
 * NullPointerException if absent.
 */
package com.dorderio.app.fragments.template

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.functions.Function0

class TemplateSectionViewFinder(private val holder: RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    override fun invoke(): View = holder.itemView.findViewById<View>(id)!!
}
