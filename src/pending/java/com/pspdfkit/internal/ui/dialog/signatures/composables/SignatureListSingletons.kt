/*
 * Holds one shared composable lambda that shows the empty-signatures placeholder, so callers reuse
 * the same instance.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

internal object SignatureListSingletons {

    val noSignaturesLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        with(NoSignaturesComposable) {
            content()
        }
    }
}
