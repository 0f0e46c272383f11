/*
 * Undoes and redoes moving or resizing a content-editing text block. It looks up the block and
 * reapplies either its pre-edit or post-edit anchor and size, chosen by the isUndo flag. When a
 * page handler for the edit's page exists, the block is updated through that handler and its
 * bounds are invalidated. Otherwise, the anchor and size are written to the block directly. Any
 * exception is wrapped in UndoEditFailedException naming the operation.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.specialMode.handler.ContentEditingHandler
import com.pspdfkit.internal.undo.UndoExecutor
import com.pspdfkit.undo.edit.contentediting.ContentEditingTextBlockMoveAndResizeEdit
import com.pspdfkit.undo.exceptions.UndoEditFailedException

/**
 * Undo executor for [ContentEditingTextBlockMoveAndResizeEdit].
 */
internal class TextBlockMoveAndResizeUndoExecutor(
    private val handler: ContentEditingHandler,
    listener: UndoExecutor.Listener<in ContentEditingTextBlockMoveAndResizeEdit>?
) : ContentEditingUndoAction<ContentEditingTextBlockMoveAndResizeEdit>(
    ContentEditingTextBlockMoveAndResizeEdit::class.java,
    listener
) {
    override fun redo(edit: ContentEditingTextBlockMoveAndResizeEdit) = applyEdit(edit, isUndo = false)

    override fun undo(edit: ContentEditingTextBlockMoveAndResizeEdit) = applyEdit(edit, isUndo = true)

    private fun applyEdit(edit: ContentEditingTextBlockMoveAndResizeEdit, isUndo: Boolean) {
        try {
            // If the text block is not found, the operation ends without changes or an error.
            val textBlock = handler.getTextBlock(edit.getPageIndex(), edit.getTextBlockId()) ?: return

            val pageHandler = handler.getPageHandlers()
                .find { it.getPageIndex() == edit.getPageIndex() }
            if (pageHandler != null) {
                pageHandler.updateTextBlock(
                    textBlock,
                    edit.getAnchor(isUndo)?.point,
                    edit.getSize(isUndo)
                )
                // Invalidating the block's bounds after the update makes the page handler redraw
                // the affected area.
                pageHandler.invalidateTextBlock(textBlock.bounds)
            } else {
                // Anchor and size are each optional; a null value leaves that property unchanged.
                edit.getAnchor(isUndo)?.let { textBlock.anchor = it }
                edit.getSize(isUndo)?.let {
                    // The size is converted to a float and turned into an update built by the
                    // content editing handler. A null second argument is passed alongside it.
                    textBlock.applyUpdate(
                        handler.createTextBlockUpdate(textBlock, it.toFloat()).updateInfo,
                        null
                    )
                }
            }
        } catch (e: Exception) {
            // Selects "undo" or "redo" for the exception message, so failures report which
            // direction failed.
            val operationName = if (isUndo) "undo" else "redo"
            throw UndoEditFailedException("Content Editing $operationName operation failed", e)
        }
    }
}
