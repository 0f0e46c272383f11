/*
 * Reloads the project when the editor cannot refresh or pageCount is negative, passing no URL
 * while an export with a project id is running.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.Analytics

internal class ReconnectSnackbarAction(private val owner: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        if (!owner.canRefresh || owner.pageCount < 0) {
            Analytics.log("Reloading editor reconnect", true, true)

            owner.loadProject(
                if (owner.isExporting && owner.projectId != null) null else owner.intent.getStringExtra("argUrlString"),
                true
            )
        }
    }
}
