package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.toJsonRequestBody
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.gson
import org.json.JSONObject

// A project is kept in the user's prefs as its JSON under "prefsKeyProject_" and its identifier,
// in the cached project lists, and for a project of the back-end also on the back-end.

private const val KEY_PROJECT = "prefsKeyProject_"

/**
 * Keeps [project] in the user's prefs. With [notify] or [updateLists], the screens that show it
 * are told ("cmdUpdateProject"); with [updateLists], the lists also move it to the top.
 */
@Suppress("UNUSED_PARAMETER")
fun saveProject(context: Context?, project: Project, notify: Boolean = false, updateLists: Boolean = false) {
    userPrefs.edit().putString(KEY_PROJECT + project.identifier(), gson.toJson(project)).apply()
    if (notify || updateLists)
        CommandEvent("cmdUpdateProject", id = project.id, project = project, flag = updateLists).send()
}

fun saveProject(project: Project, notify: Boolean = false, updateLists: Boolean = false) =
    saveProject(null, project, notify, updateLists)

@JvmName("saveProjectOf")
fun Context?.saveProject(project: Project, notify: Boolean = false, updateLists: Boolean = false) =
    saveProject(this, project, notify, updateLists)

/** The project stored under [identifier] by [saveProject]; null when none is. */
fun savedProject(identifier: String): Project? =
    userPrefs.getString(KEY_PROJECT + identifier, null)?.let { runCatching { gson.fromJson(it, Project::class.java) }.getOrNull() }

/**
 * Puts [project] in place of its older copy in every cached project list and keeps it (see
 * [saveProject]; [notify] tells the screens). With [updateCount], its page count is set from its
 * pages. With [upload], a project of the back-end is also sent there.
 */
fun cacheProject(
    context: Context?,
    project: Project,
    notify: Boolean = false,
    updateCount: Boolean = true,
    upload: Boolean = true
) {
    if (updateCount && project.pages.isNotEmpty())
        project.pageCount = project.pages.size

    for (list in Cache.projects.values) synchronized(list) {
        val index = list.indexOf(project)
        if (index >= 0) list[index] = project
    }

    saveProject(context, project, notify)

    if (upload && !project.isLocal && project.encodedId.isNotEmpty())
        FirestarterK<JSONObject>(
            "brand/designs/${project.encodedId}",
            body = JSONObject(gson.toJson(project)).toJsonRequestBody(),
            method = MethodType.PUT
        ) {}
}

@JvmName("cacheProjectOf")
fun Context?.cacheProject(project: Project, notify: Boolean = false, updateCount: Boolean = true, upload: Boolean = true) =
    cacheProject(this, project, notify, updateCount, upload)

/** Forgets [project]: its copy kept in the prefs, and the app's own copy of its file. */
fun android.content.Context.removeFromCache(project: Project) {
    userPrefs.edit().remove(KEY_PROJECT + project.identifier()).apply()
    val file = java.io.File(project.filePath)
    if (file.parentFile?.canonicalPath == java.io.File(filesDir, "pdfs").canonicalPath) file.delete()
}

/** Keeps this project in the user's prefs (see [saveProject]). */
fun Project.save() = saveProject(this)

/**
 * Puts [project] in the folder [folderId] (0 for none) and keeps it (see [saveProject]: [notify]
 * tells the screens, [updateLists] moves it to the top of the lists that show it).
 */
fun openProjectInFolder(context: Context?, project: Project, folderId: Long, notify: Boolean, updateLists: Boolean) {
    project.folderId = folderId
    saveProject(context, project, notify, updateLists)
}
