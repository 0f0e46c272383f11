/*
 * Adapts a downstream collector of render results to accept upstream values, converting each one
 * in arrival order with the stored matrix and size.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ConvertedResult
import com.pspdfkit.internal.contentediting.command.TextBlockRenderCommand
import com.pspdfkit.internal.contentediting.models.ContentEditingTextBlock
import com.pspdfkit.utils.Size
import kotlinx.coroutines.flow.FlowCollector

internal class RenderingMapCollector<T>(
    private val collector: FlowCollector<ConvertedResult<TextBlockRenderCommand>>,
    private val handler: ContentEditingModeHandler,
    private val matrix: Matrix,
    private val size: Size,
) : FlowCollector<T> {

    // Converts each incoming text block and passes the result downstream
    override suspend fun emit(value: T) {
        // The unchecked cast makes any value that isn't a ContentEditingTextBlock throw
        // ClassCastException before anything reaches downstream.
        collector.emit(handler.convertTextBlock(value as ContentEditingTextBlock, matrix, size))
    }
}
