package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.core.util.logInfo

internal class ExitClickListener(
    private val activity: DesignEditorActivity
) : Function1<DialogInterface, Unit> {

    override fun invoke(it: DialogInterface) {
        // The dialog argument is unused. latestVersion is logged as the version already stored
        // locally.
        logInfo("User force exited editor after saving_issue and version ${activity.latestVersion} already stored locally")

        DesignEditorActivity.Companion.run {
            activity.destroyEditor()
        }
    }
}
