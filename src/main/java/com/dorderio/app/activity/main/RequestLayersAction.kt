/*
 * Posts a cmdRequestLayers event to the editor fragments, so it can be used as a scheduled task.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

internal object RequestLayersAction : Function0<Unit> {

    override fun invoke() {
        Event("cmdRequestLayers", toEditorFragments = true).post(0L)
    }
}
