/*
 * Renders a centered, dimmed placeholder message taken from a string resource.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.pspdfkit.R

internal object NoSignaturesComposable {

    /**
     * Because it is an extension on AnimatedVisibilityScope, it can only be called inside
     * animated-visibility content, which matches the lambda type that callers hold.
     */
    @Composable
    fun AnimatedVisibilityScope.content() {
        Text(
            text = stringResource(id = R.string.pspdf__no_signatures),
            color = LocalContentColor.current.copy(alpha = ContentAlpha.medium),
            fontSize = 21.sp,
            textAlign = TextAlign.Center,
        )
    }
}
