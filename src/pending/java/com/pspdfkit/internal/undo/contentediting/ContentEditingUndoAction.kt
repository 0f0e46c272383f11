/*
 * Base executor for content editing edits that accepts every edit for both undo and redo without
 * checks, and passes the edit class and optional listener on to UndoExecutor.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.undo.UndoExecutor
import com.pspdfkit.undo.edit.contentediting.ContentEditingEdit

/**
 * Abstract base class for content editing undo action implementations.
 */
internal abstract class ContentEditingUndoAction<T : ContentEditingEdit>(
    editClass: Class<T>, listener: UndoExecutor.Listener<in T>?
) : UndoExecutor<T>(editClass, listener) {
    override fun canUndo(edit: T): Boolean {
        return true
    }

    override fun canRedo(edit: T): Boolean {
        return true
    }
}
