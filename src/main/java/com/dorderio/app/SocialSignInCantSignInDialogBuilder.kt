/*
 * Fills an Anko alert builder for the can't-sign-in dialog with a single OK button whose handler
 * is empty, so pressing it only closes the dialog.
 */
package com.dorderio.app

import androidx.appcompat.app.AlertDialog
import org.jetbrains.anko.AlertBuilder

class SocialSignInCantSignInDialogBuilder : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(builder: AlertBuilder<out AlertDialog>) { buildCantSignInDialog(builder) }

    fun buildCantSignInDialog(builder: AlertBuilder<out AlertDialog>) {
        with(builder) {
            positiveButton(android.R.string.ok) {}
        }
    }
}
