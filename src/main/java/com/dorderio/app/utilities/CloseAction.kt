/*
 * Reusable dialog button callback whose empty body runs no work.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal object CloseAction : (DialogInterface) -> Unit {
    override operator fun invoke(p1: DialogInterface) {}
}
