/*
 * Wraps a flow of content-editing text blocks so that collecting it yields, for each block, the
 * mode handler's conversion result built with the fixed matrix and size.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ConvertedResult
import com.pspdfkit.internal.contentediting.command.TextBlockRenderCommand
import com.pspdfkit.internal.contentediting.models.ContentEditingTextBlock
import com.pspdfkit.utils.Size
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RenderingFlow(
    private val upstream: Flow<ContentEditingTextBlock>,
    private val handler: ContentEditingModeHandler,
    private val matrix: Matrix,
    private val size: Size,
) : Flow<ConvertedResult<TextBlockRenderCommand>> {

    override suspend fun collect(collector: FlowCollector<ConvertedResult<TextBlockRenderCommand>>) {
        // Conversion is lazy and per collection: each collect call re-collects the upstream
        // through a new collector.
        upstream.collect(RenderingMapCollector(collector, handler, matrix, size))
    }
}
