/*
 * Replaces text in a block and passes the cursor and selection to the base command; on a result,
 * it applies the update info directly to the state and never calls the base applyResult.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.ContentEditingTextBlock
import com.pspdfkit.internal.contentediting.models.ContentEditingUpdateInfo
import com.pspdfkit.internal.contentediting.models.ContentRange
import com.pspdfkit.internal.jni.NativeContentEditingResult

internal class ReplaceTextCommand(textBlock: ContentEditingTextBlock, cursor: Int?, selection: ContentRange?) :
    ContentEditingCommand(textBlock, null, cursor, selection) {

    override fun applyResult(result: ContentEditingUpdateInfo, nativeResult: NativeContentEditingResult) {
        state.applyUpdate(result)
    }
}
