/*
 * Fetches the project for the activity's id with an Anko async context, stores it on the activity,
 * then opens the page order screen on the UI thread through OpenPageOrderAction.
 */
package com.solrelix.inkive.activity.main

import android.content.Context
import com.solrelix.inkive.utilities.PagePinger
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.runOnUiThread

internal class CloseEditorAction(val activity: EdgelessEditorActivity) {

    fun invoke(receiver: AnkoAsyncContext<EdgelessEditorActivity>) {
        val pinger = PagePinger(activity)
        // The !! throws if the activity has no id.
        val project = pinger.fetchProject(EdgelessEditorActivity.getInkiveId(activity)!!)
        EdgelessEditorActivity.setProject(activity, project)
        (activity as Context).runOnUiThread { OpenPageOrderAction(this@CloseEditorAction).invoke(this) }
    }

}
