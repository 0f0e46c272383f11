package com.dorderio.app.activity.main

import com.dorderio.core.util.logInfo

/** "Retry" of the support offer after a failed save: the page saves again. */
internal class SavingFailureRetry(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() = activity.save("after saving failure support offer", false)
}

/** The user declined the support offer after a failed save ([error]): the editor closes. */
internal class SavingFailureExit(private val activity: DesignEditorActivity, private val error: String?) : () -> Unit {
    override fun invoke() {
        logInfo("User left the editor after a failed save: $error")
        activity.destroyEditor()
    }
}
