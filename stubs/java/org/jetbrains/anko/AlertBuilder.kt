// Stand-in for Anko's AlertBuilder (Anko is not served): only the members that the app calls.
package org.jetbrains.anko

import android.content.DialogInterface

/** Adds buttons to an alert that is being built. */
interface AlertBuilder<out D : DialogInterface> {
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
}
