package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog

import org.jetbrains.anko.AlertBuilder

object GoogleAuthOkAlert : (AlertBuilder<AlertDialog>) -> Unit {
    /**
     * Adds the OK button to the alert being built.
     */
    override fun invoke(b: AlertBuilder<AlertDialog>) {
        b.positiveButton(android.R.string.ok, GoogleAuthOkListener)
    }
}
