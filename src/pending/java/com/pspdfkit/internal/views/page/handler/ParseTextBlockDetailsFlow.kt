/*
 * Parses a native content-editing result with a parser sized to the page and emits all blocks as
 * one id-keyed map, so the flow yields a single element.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.command.PageCommand
import com.pspdfkit.internal.contentediting.models.ContentEditingTextBlock
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

// Parses the text blocks of the native result and emits them keyed by their id.
internal suspend fun FlowCollector<HashMap<UUID, ContentEditingTextBlock>>.parseTextBlockDetailsFlow(
    size: Size,
    nativeResult: NativeContentEditingResult
) {

    val textBlocks = PageCommand.textBlockParser(size).parse(nativeResult)
    val map: HashMap<UUID, ContentEditingTextBlock> = hashMapOf()
    // A block whose id repeats an earlier one replaces it in the map.
    textBlocks.forEach { textBlock ->
        map[textBlock.id] = textBlock
    }
    emit(map)
}
