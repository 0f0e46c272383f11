/*
 * Draws a bar with a clear-all text button and an edit icon button, each passing its click to a
 * callback from the caller. Height and shadow elevation come from the dimensions object, while
 * colors and the icon come from the styling. One enabled flag disables both buttons and halves the
 * alpha of their text and icon color.
 */
@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package com.pspdfkit.internal.ui.annotations

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import testing.testTag
import com.pspdfkit.R
import com.pspdfkit.internal.annotations.AnnotationListItemDimensions

@Composable
internal fun AnnotationListBottomBar(
    styling: AnnotationListBottomBarStyling,
    enabled: Boolean,
    onEditAnnotations: () -> Unit,
    onClearAnnotations: () -> Unit,
    values: AnnotationListItemDimensions,
    modifier: Modifier,
) {
    // With two children, SpaceBetween puts the clear button at the start and the edit button at
    // the end, both centred vertically.
    Row(
        modifier = modifier
            .height(values.bottomBarHeight)
            .shadow(
                elevation = values.bottomBarElevation,
            )
            .background(Color(styling.backgroundColor)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each button carries its test tag on its modifier.
        TextButton(
            modifier = Modifier.testTag("Clear All Annotations Button"),
            onClick = onClearAnnotations,
            enabled = enabled,
        ) {
            // The label is uppercased at runtime, and its color is set by hand here, so the 0.5
            // alpha is what dims it when disabled.
            Text(
                text = stringResource(id = R.string.pspdf__clear_annotations).uppercase(),
                style = TextStyle(
                    color = Color(styling.iconColor).copy(alpha = if (enabled) 1.0f else 0.5f),
                ),
            )
        }
        IconButton(
            modifier = Modifier.testTag("Edit Annotation Button"),
            onClick = onEditAnnotations,
            enabled = enabled,
        ) {
            // The tint follows the same rule as the label, and contentDescription gives this
            // icon-only button its accessible label.
            Icon(
                painter = painterResource(styling.editingIcon),
                contentDescription = stringResource(id = R.string.pspdf__edit),
                tint = Color(styling.iconColor).copy(alpha = if (enabled) 1.0f else 0.5f),
            )
        }
    }
}
