/*
 * Callback run after the post-removal refetch. It sets isExporting again, then saves with a reason
 * string and a true flag.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda

class DesignRemovedSaveAfterRefetch(
    private val editor: DesignEditorActivity
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        editor.isExporting = true

        editor.save("after project.design.removed and refetching project", true)
    }
}
