/*
 * Zero-argument callback that deletes its captured element as a user action, then calls
 * initElementLists.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal class DeleteElementAction(private val owner: DesignEditorActivity, private val editorElement: EditorElement) : () -> Unit {
    override fun invoke() {
        owner.deleteElement(editorElement, fromUser = true)
        owner.initElementLists()
    }
}
