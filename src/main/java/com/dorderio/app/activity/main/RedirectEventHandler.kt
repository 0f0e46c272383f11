/*
 * Leaves the editor for a redirect: it first registers a back callback that opens the target with
 * the event's id and data, then closes the editor.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.RedirectTarget

class RedirectEventHandler(
    private val activity: DesignEditorActivity,
    private val target: RedirectTarget,
    private val event: CommandEvent
) : () -> Unit {
    override fun invoke() {
        DesignEditorActivity.setBackCallback(activity, {
            target.open( activity , event.id , event.data , true)
        })
        DesignEditorActivity.closeEditor(activity)
    }
}
