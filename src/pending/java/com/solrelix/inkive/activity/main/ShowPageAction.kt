/*
 * Last step of the download chain, run on the UI thread. It reads the project that
 * DownloadPageAction stored, picks the page at pageIndex and hands it to
 * ActivityTracker.downloadPage.
 */
package com.solrelix.inkive.activity.main

import android.app.Activity
import android.content.Context
import com.solrelix.inkive.model.AGProjectPage
import com.solrelix.inkive.singleton.ActivityTracker

internal class ShowPageAction(private val parent: DownloadPageAction) {

    fun invoke(it: Context) {
        val activity = parent.parent.activity as Activity

        // The !! throws if no project is set.
        val agProject = EdgelessEditorActivity.getProject(parent.parent.activity)!!

        // page numbers start at 1
        val page: AGProjectPage = agProject.pages[parent.pageIndex - 1]

        ActivityTracker.downloadPage(activity, page)
    }

}
