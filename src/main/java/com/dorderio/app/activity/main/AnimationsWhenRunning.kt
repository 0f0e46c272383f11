/*
 * Stateless function object that calls showAnimations on the activity it receives.
 */
package com.dorderio.app.activity.main

internal object AnimationsWhenRunning : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        activity.showAnimations()
    }
}
