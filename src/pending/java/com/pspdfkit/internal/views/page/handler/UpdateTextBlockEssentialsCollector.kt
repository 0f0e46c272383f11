/*
 * Hands each converted essentials result from the update flow to the handler.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ConvertedResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import kotlinx.coroutines.flow.FlowCollector

// Applies the received essentials and their native result to the handler.
internal class UpdateTextBlockEssentialsCollector(
    private val contentEditingModeHandler: ContentEditingModeHandler
) : FlowCollector<ConvertedResult<List<TextBlockEssentials>>> {

    override suspend fun emit(value: ConvertedResult<List<TextBlockEssentials>>) {
        // The list of essentials and the native result it was converted from are applied together
        // in one call.
        contentEditingModeHandler.applyEssentials(value.value, value.nativeResult)
    }
}
