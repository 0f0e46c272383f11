/*
 * Describes a paragraph-detection request for a single page: the page index and size go to
 * PageCommand, and the command property picks the native operation.
 */
package com.pspdfkit.internal.contentediting.command

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size

@StabilityInferred(parameters = 1)
internal class DetectParagraphsCommand(
    pageIndex: Int,
    pageSize: Size
) : PageCommand(pageIndex, pageSize) {
    override val command: NativeContentEditingCommand
        get() = NativeContentEditingCommand.DETECT_PARAGRAPHS
}
