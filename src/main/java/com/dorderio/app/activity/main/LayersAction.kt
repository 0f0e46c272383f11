/*
 * When invoked, logs the layers event and opens the layers screen through the activity.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.app.utilities.Logger

class LayersAction(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        showLayers()
    }

    fun showLayers() {
        Logger.event("Editor: Layers")
        activity.openScreen(Screen.LAYERS)
    }
}
