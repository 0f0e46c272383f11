/*
 * Dialog click listener that retries saving with autoSave off, giving a reason that includes the
 * saving error text.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal class SaveRetryClickListener(
    private val activity: DesignEditorActivity,
    private val error: String?
) : Function1<DialogInterface, Unit> {

    override fun invoke(it: DialogInterface) {
        DesignEditorActivity.Companion.run {
            activity.save("after editor.page.saving.error popup due to error $error", false)
        }
    }
}
