/*
 * No-op click handler used for the conflict alert's OK button.
 */
package com.dorderio.app.fragments.tour

import android.content.DialogInterface

internal object ConflictOkClickListener : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
    }
}
