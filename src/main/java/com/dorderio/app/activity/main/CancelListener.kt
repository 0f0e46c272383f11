/*
 * Holds an OptionsDialog given at construction and dismisses it, after logging, whenever the
 * clicked view fires.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.OptionsDialog
import com.dorderio.core.util.Logger

class CancelListener : View.OnClickListener {
    private var dialog: OptionsDialog? = null

    constructor(dialog: OptionsDialog) {
        this.dialog = dialog
    }

    override fun onClick(view: View?) {
        Logger.d("Cancel clicked")
        dialog!!.dismiss()
    }

}
