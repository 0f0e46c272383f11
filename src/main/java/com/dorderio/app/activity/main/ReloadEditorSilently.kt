/*
 * Records an analytics event and then reloads the project from the stored URL, passing true as the
 * second argument.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.Analytics

internal class ReloadEditorSilently(val activity: DesignEditorActivity, val passedInUrl: String) : () -> Unit {
    override fun invoke() {
        Analytics.logEvent("Reloading editor silent", true, true)
        activity.loadProject(passedInUrl, true)
    }
}
