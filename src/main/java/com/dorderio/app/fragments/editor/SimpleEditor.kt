package com.dorderio.app.fragments.editor

import com.dorderio.app.Screen
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType

/** The editor's simple mode: the page's texts, one a line, each selected for editing with a tap. */
class SimpleEditor : Layers() {
    override val screen: Screen
        get() = Screen.SIMPLE_EDITOR

    override fun shows(element: EditorElement) =
        element.type == ElementType.text || element.type == ElementType.textInsideSticker
}
