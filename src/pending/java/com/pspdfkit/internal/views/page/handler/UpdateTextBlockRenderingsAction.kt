package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ConvertedResult
import com.pspdfkit.internal.contentediting.command.TextBlockRenderCommand
import kotlin.jvm.internal.Ref

// Stores a finished text block rendering, counts it and refreshes the content values.
internal suspend fun ContentEditingModeHandler.updateTextBlockRenderingsAction(
    item: ConvertedResult<TextBlockRenderCommand>,
    renderedCount: Ref.IntRef,
    timestamp: Long
) {

    // Counts the rendering before storing it; an existing entry under the same key is replaced.
    renderedCount.element++
    textBlockRenderings[item.value.key] = ContentEditingModeHandler.TextBlockRenderingEntry(
        item.value,
        timestamp
    )
    // Content values are refreshed after every single rendering.
    setContentValuesIfNeeded()
}
