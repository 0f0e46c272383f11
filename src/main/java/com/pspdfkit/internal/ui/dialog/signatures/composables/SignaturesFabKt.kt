/*
 * Wraps a Material floating action button that shows one drawable icon, letting callers set its
 * colors, resting elevation and click handler.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.annotation.SuppressLint
import androidx.annotation.DrawableRes
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.FloatingActionButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

@SuppressLint("UsingMaterialAndMaterial3Libraries")
@Composable
fun signaturesFab(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    contentColor: Color,
    backgroundColor: Color,
    elevation: Dp,
    onClick: () -> Unit,
) {
    // Only the default elevation is overridden; pressed and other elevation states keep the
    // Material defaults.
    FloatingActionButton(
        onClick = onClick,
        modifier = modifier,
        backgroundColor = backgroundColor,
        elevation = FloatingActionButtonDefaults.elevation(
            defaultElevation = elevation
        )
    ) {
        // The icon tint comes from contentColor, while the button fill comes from backgroundColor.
        Icon(
            painter = painterResource(id = icon),
            contentDescription = "",
            tint = contentColor
        )
    }
}
