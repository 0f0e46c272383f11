/*
 * Prepares the editor: it loads the config, sets the enabled state of each LAYERS top-bar action
 * from EditorUtils while leaving every other action unchanged, and fetches fonts only when none
 * are loaded yet.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.editor.EditorUtils
import kotlinx.coroutines.flow.update

internal suspend fun DesignEditorActivity.showEditor() {
    configRepository.load()

    topBarActions.update {
        it.map { action ->
            action.copy(
                enabled = when (action.type) {
                    EditorTopBarActionType.LAYERS -> EditorUtils.isEnabled("layers")
                    else -> action.enabled
                }
            )
        }
    }

    if (Fonts.fonts.isEmpty())
        repository.fetchFonts()
}
