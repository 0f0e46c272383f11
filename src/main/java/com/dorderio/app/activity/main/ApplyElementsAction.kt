/*
 * Deferred call that passes its stored elements and activity to
 * DesignEditorActivity.applyToElements with the flag true.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

class ApplyElementsAction(
    private val elements: List<EditorElement>,
    private val activity: DesignEditorActivity
) : () -> Unit {
    override fun invoke() {
        DesignEditorActivity.applyToElements(elements, activity, true)
    }
}
