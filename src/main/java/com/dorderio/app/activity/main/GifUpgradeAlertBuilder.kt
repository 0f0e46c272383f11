package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.core.util.AlertBuilder

class GifUpgradeAlertBuilder(private val activity: DesignEditorActivity) : (AlertBuilder) -> Unit {
    /**
     * Shown when neither Dorderio app is installed: offer a free install, or cancel.
     */
    override fun invoke(alert: AlertBuilder) {
        alert.positiveButton(R.string.get_dorderio_for_free, GetDorderioForFreeAction(activity))
        alert.negativeButton(android.R.string.cancel, CancelDialogAction)
    }
}
