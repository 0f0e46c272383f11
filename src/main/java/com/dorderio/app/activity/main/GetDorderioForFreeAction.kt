package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.installAppForFeature
import com.dorderio.core.base.findActivity

class GetDorderioForFreeAction(private val activity: DesignEditorActivity) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // Does nothing when no activity is found; otherwise offers to install Dorderio for GIF
        // editing.
        activity.findActivity()?.installAppForFeature(App.DORDERIO.packageName(), "GIF editing")
    }
}
