package com.dorderio.app.activity.main

import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.app.widget.stickerView.StickerView
import com.solrelix.dorderio.R

/** An editor whose picture carries a layer of stickers ([stickerView], R.id.sticker_view), with [primaryActions] in its top bar. */
abstract class StickerViewEditorActivity(val primaryActions: Array<EditorTopBarActionType>) : EditorActivity() {
    val stickerView: StickerView by lazy { findViewById(R.id.sticker_view) }
}
