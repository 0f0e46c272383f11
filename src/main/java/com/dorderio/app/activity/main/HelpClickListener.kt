/*
 * Dialog click listener that contacts support about a saving_issue, attaching an exception that
 * carries the error text.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal class HelpClickListener(
    private val activity: DesignEditorActivity,
    private val error: String?
) : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) {
        EditorActivity.contactSupport(activity, "saving_issue", Exception("Editor exception: $error"))
    }
}
