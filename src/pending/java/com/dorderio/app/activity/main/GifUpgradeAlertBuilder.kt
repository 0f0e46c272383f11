package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.solrelix.dorderio.R

class GifUpgradeAlertBuilder(private val activity: DesignEditorActivity) : (lb.a_2<DialogInterface>) -> Unit {
    /**
     * Shown when neither Dorderio app is installed: offer a free install, or cancel.
     */
    override fun invoke(alert: lb.a_2<DialogInterface>) {
        alert.a(R.string.get_dorderio_for_free, GetDorderioForFreeAction(activity))
        alert.f(android.R.string.cancel, CancelDialogAction)
    }
}
