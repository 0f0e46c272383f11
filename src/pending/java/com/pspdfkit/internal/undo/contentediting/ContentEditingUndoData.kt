package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.ContentEditingCursor
import com.pspdfkit.internal.contentediting.models.TextSelection2

/**
 * Contains data needed to set the text block or the content editing session state to an earlier state.
 */
internal class ContentEditingUndoData(
    val version: Int,
    val selectionInfo: TextSelection2?,
    val cursor: ContentEditingCursor?
)
