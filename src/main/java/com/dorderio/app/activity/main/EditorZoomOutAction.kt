package com.dorderio.app.activity.main

/** The toolbar's first button, zoom out: the editor's page shows more of the design. */
class EditorZoomOutAction(private val activity: DesignEditorActivity) {
    fun perform() {
        activity.editorWebView()?.executeCommand("zoom", "out")
    }
}
