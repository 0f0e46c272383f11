/*
 * Draws a one-row dialog header with a text title and one tappable icon. The icon is built once as
 * a local composable lambda. Exactly one of two branches, chosen by isIconStart, calls it, so the
 * icon appears once, either before or after the title.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.annotation.SuppressLint
import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle

@SuppressLint("UsingMaterialAndMaterial3Libraries")
@Composable
fun DialogTitleBar(
    title: String,
    titleStyle: TextStyle,
    modifier: Modifier,
    @DrawableRes iconRes: Int,
    iconTint: Color,
    isIconStart: Boolean,
    onClick: () -> Unit,
    iconModifier: Modifier,
    titleModifier: Modifier,
) {
    // Both branches share this one definition. Clipping to a circle before clickable keeps the
    // press ripple round, and the test tag lets UI tests find the icon.
    val icon = @Composable {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = "",
            modifier = iconModifier
                .clip(CircleShape)
                .clickable { onClick() }
                .testTag("PSPDF_DIALOG_TITLE_BACK_CLOSE"),
            tint = iconTint,
        )
    }

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The icon is placed either before or after the title.
        if (isIconStart) {
            icon()
        }

        // A weight of 1f gives the title all width the icon does not use, which pushes a trailing
        // icon to the row's end.
        Text(
            text = title,
            modifier = titleModifier.weight(1f),
            style = titleStyle,
        )

        if (!isIconStart) {
            icon()
        }
    }
}
