package com.dorderio.app.ui.compose.editor

/** The actions of an editor's top bar. */
enum class EditorTopBarActionType {
    LAYERS
}
