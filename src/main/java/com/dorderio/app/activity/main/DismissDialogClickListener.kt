/*
 * Click listener that closes the given bottom sheet through DialogUtils and does nothing else.
 */
package com.dorderio.app.activity.main

import android.support.design.widget.BottomSheetDialog
import android.view.View

import com.dorderio.core.util.DialogUtils

internal class DismissDialogClickListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        DialogUtils.dismiss(dialog)
    }
}
