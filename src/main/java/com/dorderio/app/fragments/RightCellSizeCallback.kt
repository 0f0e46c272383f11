/*
 * Sizes a target view to the template cell height worked out for a RecyclerView, and never lets it
 * drop below minHeight.
 */
package com.dorderio.app.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.cellHeightFor
import com.dorderio.core.base.dp
import com.dorderio.app.model.LayoutFormat as ProjectFormat

internal class RightCellSizeCallback(
    private val targetView: View,
    private val templates: Templates,
    private val format: ProjectFormat?,
    private val knownSize: Size?,
    private val minHeight: Int
) : (RecyclerView) -> Unit {
    override fun invoke(view: RecyclerView) {
        targetView.layoutParams.height = templates.cellHeightFor(
            templates.cellSize(format, knownSize),
            view, paddingTopAccountingForGutterSize = view.paddingTop - view.height,
            estimatedHeightOfLabel = 10.dp
        ).height.toInt()

        // Example: a computed 80 px with a minHeight of 120 ends as 120.
        if (targetView.layoutParams.height < minHeight) {
            targetView.layoutParams.height = minHeight
        }
        // Editing layoutParams in place does not relayout the view by itself, so this request
        // applies the new height.
        targetView.requestLayout()
    }
}
