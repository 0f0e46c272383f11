/*
 * Emits exactly one converted essentials result, parsed for the handler's page index by the parser
 * the handler supplies.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ConvertedResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import kotlinx.coroutines.flow.FlowCollector

// Emits the text block essentials parsed for the handler's page.
internal suspend fun FlowCollector<ConvertedResult<List<TextBlockEssentials>>>.updateTextBlockEssentialsFlow(
    contentEditingModeHandler: ContentEditingModeHandler
) {
    // A parse failure throws before anything is emitted.
    emit(contentEditingModeHandler.essentialsParser().parse(contentEditingModeHandler.pageIndex))
}
