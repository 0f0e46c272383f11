/*
 * Callback that ends viewing mode by setting the activity's isViewing flag to false.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda

class PageSavedLeaveViewingAction(
    private val editor: DesignEditorActivity
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        editor.isViewing = false
    }
}
