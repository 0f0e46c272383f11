/*
 * A thumbnail grid RecyclerView that rebuilds each incoming layout manager as an anonymous manager
 * of the same kind with predictive item animations turned off. Span count, orientation and, for
 * the grid and linear kinds, reverse layout are copied from the passed manager. Any other manager,
 * including null, is passed on unchanged.
 */
package com.dorderio.dynamic

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class ThumbnailGridRecyclerView : com.pspdfkit.internal.views.document.editor.ThumbnailGridRecyclerView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun setLayoutManager(layout: RecyclerView.LayoutManager?) {
        // The order matters: GridLayoutManager extends LinearLayoutManager, so checking the linear
        // case first would turn grid managers into linear ones.
        when (layout) {
            is StaggeredGridLayoutManager ->
                super.setLayoutManager(object : StaggeredGridLayoutManager(layout.spanCount, layout.orientation) {
                    // Returning false makes RecyclerView skip predictive (pre-layout) animations
                    // for item changes.
                    override fun supportsPredictiveItemAnimations(): Boolean = false
                })
            is GridLayoutManager -> {
                super.setLayoutManager(object : GridLayoutManager(context, layout.spanCount, layout.orientation, layout.reverseLayout) {
                    override fun supportsPredictiveItemAnimations(): Boolean = false
                })
            }
            is LinearLayoutManager ->
                super.setLayoutManager(object : LinearLayoutManager(context, layout.orientation, layout.reverseLayout) {
                    override fun supportsPredictiveItemAnimations(): Boolean = false
                })
            else -> super.setLayoutManager(layout)
        }
    }
}
