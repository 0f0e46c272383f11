/*
 * Changes a text block's alignment by giving the base command a copy of the block with the new
 * alignment; when the result comes back, it moves the block's x anchor so the text keeps its
 * visual place, stores the new alignment and then hands off to the base handling.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.ContentEditingAnchor
import com.pspdfkit.internal.contentediting.models.ContentEditingTextBlock
import com.pspdfkit.internal.contentediting.models.ContentEditingUpdateInfo
import com.pspdfkit.internal.contentediting.models.TextAlignment
import com.pspdfkit.internal.contentediting.models.TextAlignment.BEGIN
import com.pspdfkit.internal.contentediting.models.TextAlignment.CENTER
import com.pspdfkit.internal.contentediting.models.TextAlignment.END
import com.pspdfkit.internal.contentediting.models.TextAlignment.JUSTIFIED
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

internal class AlignmentCommand(textBlock: ContentEditingTextBlock, pageSize: Size?, newAlignment: TextAlignment) :
    ContentEditingCommand(textBlock, pageSize, null, null, textBlock.copy(alignment = newAlignment)) {

    /**
     * Kept as a field because the constructor parameter is only used for the copied block.
     */
    private val alignment: TextAlignment = newAlignment

    override fun applyResult(result: ContentEditingUpdateInfo, nativeResult: NativeContentEditingResult) {
        // Shifts are in half or whole page widths; with a page 600 wide, CENTER to END moves x
        // from 300 to 600, and END to BEGIN moves it from 600 to 0.
        var x = state.textBlock().position.x
        val originalAlignment = state.textBlock().alignment
        val pageWidth = state.page().pageRect.width()

        // Shift the anchor so the text keeps its visual place when the alignment changes.
        when (originalAlignment) {
            CENTER -> when (alignment) {
                END -> x += pageWidth / 2
                BEGIN, JUSTIFIED -> x -= pageWidth / 2
                else -> {}
            }
            END -> when (alignment) {
                CENTER -> x -= pageWidth / 2
                BEGIN, JUSTIFIED -> x -= pageWidth
                else -> {}
            }
            BEGIN, JUSTIFIED -> when (alignment) {
                CENTER -> x += pageWidth / 2
                END -> x += pageWidth
                else -> {}
            }
        }

        // A new anchor object is only assigned when x actually moved; y is always carried over.
        if (x != state.textBlock().position.x) {
            state.textBlock().position = ContentEditingAnchor(x = x, y = state.textBlock().position.y)
        }
        state.textBlock().alignment = alignment

        // The base handling runs last, after both position and alignment on the block have been
        // updated.
        super.applyResult(result, nativeResult)
    }
}
