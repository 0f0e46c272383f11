/*
 * Sets a text block's scale factor: the base command gets a copy with the new factor, and on a
 * result the factor is written to the block before the base handling runs.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.ContentEditingTextBlock
import com.pspdfkit.internal.contentediting.models.ContentEditingUpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

internal class ScaleCommand(textBlock: ContentEditingTextBlock, pageSize: Size?, newFactor: Float?) :
    ContentEditingCommand(textBlock, pageSize, null, null, textBlock.copy(factor = newFactor)) {

    private val factor: Float? = newFactor

    override fun applyResult(result: ContentEditingUpdateInfo, nativeResult: NativeContentEditingResult) {
        // A null factor is stored as null, unchanged.
        state.textBlock().factor = factor
        super.applyResult(result, nativeResult)
    }
}
