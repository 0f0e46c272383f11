/*
 * Sets a text block's width from a copy given to the base command, then on a result stores the
 * width before the base handling runs.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.ContentEditingTextBlock
import com.pspdfkit.internal.contentediting.models.ContentEditingUpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

internal class WidthCommand(textBlock: ContentEditingTextBlock, pageSize: Size?, newWidth: Float?) :
    ContentEditingCommand(textBlock, pageSize, null, null, textBlock.copy(width = newWidth)) {

    private val width: Float? = newWidth

    override fun applyResult(result: ContentEditingUpdateInfo, nativeResult: NativeContentEditingResult) {
        // The stored width never falls below the result's width, and a null request counts as 0:
        // requesting 100 with a result of 140 stores 140, and null with 80 stores 80.
        state.textBlock().width = maxOf(width ?: 0f, result.width)
        super.applyResult(result, nativeResult)
    }
}
