/*
 * Click handler that does nothing, for buttons that need no action.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object OkDialogAction : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) = Unit
}
