/*
 * Supplies a composable extension on AnimatedVisibilityScope that draws a default Material
 * circular progress indicator.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

internal object AnnotationHeaderFooterProgressLambda {
    @Composable
    internal fun AnimatedVisibilityScope.renderProgressIndicator() {
        androidx.compose.material.CircularProgressIndicator()
    }
}
