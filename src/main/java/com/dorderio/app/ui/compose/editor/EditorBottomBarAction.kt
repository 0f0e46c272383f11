package com.dorderio.app.ui.compose.editor

/** The panel that the editor's bottom bar has open: none, or the page order. */
enum class EditorBottomBarAction {
    NONE,
    PAGES
}
