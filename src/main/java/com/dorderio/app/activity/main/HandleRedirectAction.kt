/*
 * Opens the redirect target for the stored id and action. It always saves the project as the user
 * and passes the event's payload as makeNewPricingPage.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.app.utilities.RedirectTarget

@Suppress("unused")
class HandleRedirectAction(
    private val target: RedirectTarget,
    private val activity: DesignEditorActivity,
    private val id: String,
    private val action: String,
    private val event: Event
) : () -> Unit  {
    override fun invoke() {
        target.open(activity, id, action, saveProjectAsUser = true, makeNewPricingPage = event.payload)
    }
}
