package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Project

/**
 * Announces the project [projectId] that the back-end made from the uploaded photos, to be shown
 * at page [page] ("cmdBookShouldBeReady"); with [openNow], the project opens at once too.
 */
class ProjectCreator(private val projectId: String, private val page: Int, private val openNow: Boolean) {
    fun create(context: Context) {
        val made = projectId
        val project = Project().apply {
            id = made
            projectId = made
        }
        CommandEvent("cmdBookShouldBeReady", project = project, number = page)()
        if (openNow)
            context.startActivity(Intent(context, ViewerActivity::class.java).putExtra("argProject", project.toJsonString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
