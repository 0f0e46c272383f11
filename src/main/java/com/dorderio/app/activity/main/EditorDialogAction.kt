/*
 * Fills an alert builder with the given custom view and an OK button whose handler does nothing.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.core.util.AlertBuilder

internal class EditorDialogAction(
    private val dialogView: View
) : Function1<AlertBuilder, Unit> {

    override fun invoke(builder: AlertBuilder) {
        builder.setCustomView(dialogView)
        builder.positiveButton(android.R.string.ok, OkDialogAction)
    }
}
