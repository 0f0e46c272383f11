/*
 * Handles the change-template alert's no button by only logging the refusal.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

import com.dorderio.app.utilities.Logger

internal object ChangeTemplateNoHandler : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        Logger.log("Editor: Change template reset msg pressed no")
    }
}
