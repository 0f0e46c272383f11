/*
 * Draws the delete background behind a swipeable annotation list row. It passes the dismiss
 * direction from dismissState, plus the delete colour and icon from style, to
 * DrawSwipeDeleteBackground.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DismissState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListItemDimensions
import com.pspdfkit.internal.configuration.theming.OutlineViewStyle
import io.nutrient.presentation.utils.touch.DrawSwipeDeleteBackground
import io.nutrient.presentation.utils.touch.SwipeDeleteBackgroundStyling

internal class SwipeBackgroundContent(
    private val showBackground: Boolean,
    private val dismissState: DismissState,
    private val style: OutlineViewStyle,
    private val dimensions: AnnotationListItemDimensions,
) {

    @Composable
    fun RowScope.content() {
        // When showBackground is false nothing is emitted, so a swipe reveals no delete
        // background.
        if (showBackground) {
            // The modifier gives the background one item's height, taken from dimensions, across
            // the full width.
            DrawSwipeDeleteBackground(
                dismissState.dismissDirection,
                style.bookmarksDeleteBackgroundColor,
                style.annotationsDeleteIcon,
                SwipeDeleteBackgroundStyling(),
                Modifier.height(dimensions.itemHeight).fillMaxWidth(),
            )
        }
    }
}
