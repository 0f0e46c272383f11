package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

/**
 * Held as one shared lambda instance, so every caller passes the same reference as
 * AnimatedVisibility content.
 */
internal object AnnotationHeaderFooterSingletons {
    // Shared content that shows a progress indicator inside an AnimatedVisibility.
    internal val progressLambda: (@Composable AnimatedVisibilityScope.() -> Unit) =
        { with(AnnotationHeaderFooterProgressLambda) { renderProgressIndicator() } }
}
