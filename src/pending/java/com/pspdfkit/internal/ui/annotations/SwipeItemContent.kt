/*
 * Draws one annotation list row. It turns style into an item theme and hands the entry, swipe flag
 * and dimensions to AnnotationListItem. The row gets a full-width modifier whose click calls
 * onClick with this entry.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListItemDimensions
import com.pspdfkit.internal.annotations.toItemTheme
import com.pspdfkit.internal.configuration.theming.OutlineViewStyle
import com.pspdfkit.internal.views.outline.annotations.AnnotationListEntry

internal class SwipeItemContent(
    private val style: OutlineViewStyle,
    private val onClick: (entry: AnnotationListEntry) -> Unit,
    private val entry: AnnotationListEntry,
    private val isSwipeEnabled: Boolean,
    private val dimensions: AnnotationListItemDimensions,
) {
    @Composable
    fun RowScope.content() {
        val theme = style.toItemTheme()
        // The click lambda captures this instance's entry, so each row reports its own entry.
        // Since fillMaxWidth comes first, the whole row width takes the tap.
        val itemModifier = Modifier
            .fillMaxWidth()
            .clickable { onClick(entry) }
        AnnotationListItem(
            entry = entry,
            isSwipeEnabled = isSwipeEnabled,
            theme = theme,
            dimensions = dimensions,
            modifier = itemModifier
        )
    }
}
