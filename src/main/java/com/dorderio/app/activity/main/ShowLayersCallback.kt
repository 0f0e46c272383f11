/*
 * Sends already prepared layers as a cmdShowLayers command with force true, posting the send
 * through runOnUiThread.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CanvasElement
import com.dorderio.app.model.CommandEvent

class ShowLayersCallback(private val activity: DesignEditorActivity) : (List<CanvasElement>) -> Unit {
    override fun invoke(layers: List<CanvasElement>) {
        activity.runOnUiThread {
            CommandEvent(
                "cmdShowLayers",
                layers = layers,
                force = true
            ).send(0L)
        }
    }
}
