/*
 * Turns a holder and view id into a callable that finds that child view on demand.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ItemViewResolver(private val holder: RecyclerView.ViewHolder, private val id: Int) : Function0<View> {
    /**
     * The search reruns on each call, against whatever `itemView` the holder has then.
     */
    override fun invoke(): View = holder.itemView.findViewById(id)
}
