/*
 * Builds ContentEditingUndoData snapshots that hold the version, selection and cursor of an update
 * info, and a text block's snapshot comes from its updateInfo.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.ContentEditingTextBlock
import com.pspdfkit.internal.contentediting.models.ContentEditingUpdateInfo

internal fun ContentEditingUpdateInfo.undoData(): ContentEditingUndoData {
    return ContentEditingUndoData(version, selectionInfo, cursor)
}

internal fun ContentEditingTextBlock.undoData(): ContentEditingUndoData {
    return updateInfo.undoData()
}
