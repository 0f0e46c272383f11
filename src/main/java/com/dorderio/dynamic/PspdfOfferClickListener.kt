/*
 * Forwards each click to EditOptionActions.onEditOptionTapped, passing the values captured at
 * construction together with the clicked view.
 */
package com.dorderio.dynamic

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

class PspdfOfferClickListener(
    private val anchorView: View,
    private val label: TextView,
    private val editingRef: Ref.ObjectRef<*>,
    private val coordinator: PspdfCoordinator,
    private val isEditable: Boolean,
    private val isShared: Boolean
) : View.OnClickListener {
    override fun onClick(view: View) {
        EditOptionActions.onEditOptionTapped(
            anchorView = anchorView,
            label = label,
            editingRef = editingRef,
            coordinator = coordinator,
            isEditable = isEditable,
            isShared = isShared,
            view = view
        )
    }
}
