/*
 * Collects the id-keyed text block maps from the parse flow into the handler.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.models.ContentEditingTextBlock
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

// Merges the parsed text blocks into the handler's text blocks.
internal class ParseTextBlockDetailsCollector(
    private val contentEditingModeHandler: ContentEditingModeHandler

) : FlowCollector<HashMap<UUID, ContentEditingTextBlock>> {
    override suspend fun emit(value: HashMap<UUID, ContentEditingTextBlock>) {
        // On a shared id the handler's existing block is kept, since plus lets the right-hand map
        // win.
        contentEditingModeHandler.textBlocks = value + contentEditingModeHandler.textBlocks
    }
}
