package com.dorderio.app.activity.main

import android.content.DialogInterface

/**
 * Empty handler, so cancelling runs no extra work.
 */
internal object CancelDialogAction : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) = Unit
}
