/*
 * Holds private composable lambdas for the main toolbar: content slots that accept a color and
 * draw nothing, in plain, row and column scopes, plus a "More" icon tinted with the toolbar text
 * color.
 */
package com.pspdfkit.jetpack.compose.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.pspdfkit.R
import com.pspdfkit.compose.theme.UiTheme

/**
 * Ignores the color it receives and emits nothing.
 */
private val emptyColorContent: @Composable (Color) -> Unit = { it: Color -> }

/**
 * Same no-op, callable only with a RowScope receiver.
 */
private val emptyRowContent: @Composable RowScope.(Color) -> Unit = { it: Color -> }

/**
 * Same no-op, callable only with a ColumnScope receiver.
 */
private val emptyColumnContent: @Composable ColumnScope.(Color) -> Unit = { it: Color -> }

// "More" icon tinted with the main toolbar's text color.
private val moreIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.pspdf__ic_more),
        contentDescription = null,
        tint = UiTheme.colors.mainToolbar.textColor
    )
}
