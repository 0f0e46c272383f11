/*
 * Builds a ComposeView that renders the given composable and disposes its composition when the
 * view tree's lifecycle is destroyed.
 */
package com.pspdfkit.internal.ui.composables

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

internal fun createComposeView(context: Context, content: @Composable () -> Unit = {}) : ComposeView {
    return ComposeView(context).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        // An empty default content composes nothing.
        setContent {
            content()
        }
    }
}
