/*
 * Dialog callback for declining the change-template reset prompt; it writes a log line and does
 * nothing else.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.core.util.CoreUtils

internal object ChangeTemplateResetDeclined : Function1<DialogInterface, Unit> {
    override fun invoke(p1: DialogInterface) {
        CoreUtils.log("Editor: Change template reset msg pressed no")
    }
}
