/*
 * Continues after a stale shopping cart is cleared, choosing how to save from the event.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

internal class StaleCartAction(private val event: Event, private val activity: DesignEditorActivity) : Function0<Unit> {
    override fun invoke() {
        // A non-empty string in data must name an ActionOnSave constant, since valueOf throws for
        // an unknown name; otherwise a true flag saves and exits.
        when {
            (event.data as? String)?.isNotEmpty() == true ->
                activity.doWithCleanProject(DesignEditorActivity.ActionOnSave.valueOf(event.data as String), false)
            event.flag == true -> activity.saveAndExit(false)
            else -> activity.save("after clearing stale shopping cart because user has already licensed all content", false)
        }
    }
}
