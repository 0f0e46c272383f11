package com.dorderio.app.ui.compose.editor

/** An action of an editor's top bar: its [type], and whether it can be used now. */
data class EditorTopBarAction(val type: EditorTopBarActionType, val enabled: Boolean = true)
