/*
 * A dialog-click callback that does nothing; ShowErrorOkAlert passes it as the OK handler.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

object ShowErrorOkListener : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {}
}
