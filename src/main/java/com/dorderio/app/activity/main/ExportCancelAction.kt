/*
 * No-op handler for the cancel button of the export size prompt.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object ExportCancelAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
