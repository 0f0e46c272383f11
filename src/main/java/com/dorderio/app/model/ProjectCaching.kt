package com.dorderio.app.model

import android.app.Activity

/**
 * Puts [project] into the user's folder [folderId] (0 keeps its own) and keeps it; the project
 * lists show it, at their top with [moveToTop]. With [replace] only lists that hold it already
 * take it, in place of their copy.
 */
fun Activity?.addToCache(project: Project, folderId: Long, replace: Boolean, moveToTop: Boolean) {
    if (folderId != 0L) project.folderId = folderId
    Cache.projects.values.forEach { list ->
        val index = list.indexOfFirst { it.id == project.id }
        if (replace) { if (index >= 0) list[index] = project }
        else if (index < 0) list.add(0, project)
    }
    saveProject(this, project, notify = true, updateLists = moveToTop)
}
