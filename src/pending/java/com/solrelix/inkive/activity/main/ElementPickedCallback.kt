package com.solrelix.inkive.activity.main

import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.CanvasSize

/**
 * Adds the element once the page size is known.
 */
internal class ElementPickedCallback(val activity: EdgelessEditorActivity, val agElement: AgElement) {

    /**
     * Invoked once the canvas size is known; that size goes straight to sendStickerToWeb.
     */
    operator fun invoke(canvasSize: CanvasSize) {
        EdgelessEditorActivity.sendStickerToWeb(activity, agElement, canvasSize)
    }

}
