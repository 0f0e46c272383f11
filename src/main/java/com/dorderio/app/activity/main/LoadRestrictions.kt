/*
 * Suspending wrapper that delegates to the editor's loadElementRestrictions.
 */
package com.dorderio.app.activity.main

suspend fun loadRestrictions(activity: DesignEditorActivity) {
    activity.loadElementRestrictions()
}
