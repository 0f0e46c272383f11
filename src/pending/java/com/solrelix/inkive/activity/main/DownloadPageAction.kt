/*
 * Refetches the project by the activity's id off the UI thread, then passes control to
 * ShowPageAction on the UI thread.
 */
package com.solrelix.inkive.activity.main

import android.content.Context
import com.solrelix.inkive.utilities.PagePinger
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.runOnUiThread

internal class DownloadPageAction(val parent: DownloadDesignAction, val pageIndex: Int) {

    fun invoke(receiver: AnkoAsyncContext<EdgelessEditorActivity>) {
        val activity = parent.activity

        val pinger = PagePinger(activity)
        val project = pinger.fetchProject(EdgelessEditorActivity.getInkiveId(activity)!!)
        // The project must be stored before the UI hop, because ShowPageAction reads it back from
        // the activity.
        EdgelessEditorActivity.setProject(activity, project)

        (activity as Context).runOnUiThread { ShowPageAction(this@DownloadPageAction).invoke(this) }
    }

}
