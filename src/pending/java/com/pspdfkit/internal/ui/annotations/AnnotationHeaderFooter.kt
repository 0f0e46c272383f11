/*
 * Draws the header and footer rows of an annotation list in Compose. The header shows a title
 * whose padding and text size come from the dimension values and whose colour comes from the
 * styling. The footer shows a pluralized annotation count, with a progress spinner that animates
 * in or out in the same centred area while visible is true.
 */
@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package com.pspdfkit.internal.ui.annotations

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import com.pspdfkit.R
import com.pspdfkit.internal.annotations.AnnotationListItemDimensions
import com.pspdfkit.internal.utilities.ContextStrings

@Composable
internal fun AnnotationListHeader(title: String, values: AnnotationListItemDimensions, styling: AnnotationListItemStyling) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            title,
            modifier = Modifier.padding(values.itemPadding),
            style = TextStyle(
                color = Color(styling.defaultTextColor),
                fontSize = values.headerTextSize
            )
        )
    }
}

@Composable
internal fun AnnotationListFooter(visible: Boolean, count: Int, color: Int, padding: Dp, modifier: Modifier) {
    val context = LocalContext.current
    // The count is passed twice: once to pick the plural form and once as the format argument
    // filling the number into that text.
    val footerText = ContextStrings.getQuantityString(
        context,
        R.plurals.pspdf__annotations_number,
        null,
        count,
        count
    )
    // The caller's modifier sizes the outer box, and the inner box fills it so its contents centre
    // within that size.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Centered content: the animated indicator and the annotation count text.
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // The spinner and text share one Box, so they overlap at the centre rather than
            // stacking.
            AnimatedVisibility(visible = visible) {
                CircularProgressIndicator()
            }
            Text(
                footerText,
                style = TextStyle(
                    color = Color(color)
                )
            )
        }
    }
}
