/*
 * No-op handler for the wait button; pending uploads stay untouched.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object CancelUploadKeepWaitingAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
