/*
 * Opens PageOrderActivity and passes it, as a Parcelable extra, the project that CloseEditorAction
 * stored on the activity.
 */
package com.solrelix.inkive.activity.main

import android.content.Context
import android.content.Intent
import android.os.Parcelable

internal class OpenPageOrderAction(private val parent: CloseEditorAction) {

    fun invoke(it: Context) {
        val intent = Intent(it, PageOrderActivity::class.java).apply {
            putExtra("argAgProject", EdgelessEditorActivity.getProject(parent.activity) as Parcelable?)
            // This flag brings an existing PageOrderActivity forward instead of stacking a new
            // one.
            flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        }
        it.startActivity(intent)
        "intent: $intent"
    }

}
