/*
 * Opens the color picker for the sticker child at the given index, starting from its current fill,
 * and lets StickerColorChangeAction apply the result; a null child list or child does nothing.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.utilities.MessageUtils

internal class StickerColorSelectAction(val activity: EdgelessEditorActivity, val agElement: AgElement, val reloadCell: RefreshCellAction) : Function1<Int, Unit> {
    override fun invoke(elementIndex: Int) {

        val shapeElement = agElement.children?.get(elementIndex)

        if (shapeElement != null) {
            activity.showColorPicker(MessageUtils.parseColor(shapeElement.fillColor), StickerColorChangeAction(this, shapeElement))
        }
    }
}
