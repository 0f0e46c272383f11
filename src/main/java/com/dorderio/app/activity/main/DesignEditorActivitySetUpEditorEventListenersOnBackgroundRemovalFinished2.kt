/*
 * Predicate that matches an editor element whose id equals the id captured at construction, for
 * finding or filtering elements.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import kotlin.jvm.internal.Lambda

class DesignEditorActivitySetUpEditorEventListenersOnBackgroundRemovalFinished2(
    private val id: String
) : Lambda<Boolean>(1), (EditorElement) -> Boolean {
    override fun invoke(element: EditorElement) = element.id == id
}
