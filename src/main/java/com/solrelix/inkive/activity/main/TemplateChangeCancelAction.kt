/*
 * Handles the "no" button of the template change dialog by taking no action on the dialog.
 */
package com.solrelix.inkive.activity.main

import android.content.DialogInterface

object TemplateChangeCancelAction : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {

    }
}
