/*
 * Decides, once a set of scheduled posts is supplied or not, whether closing the editor must first
 * show a schedule comparison screen. With no project it unloads at once. Otherwise it takes the
 * supplied posts, or cached unpublished posts of this project that have a future date. It keeps
 * those whose design was edited here and changed after the post captured it. It then either
 * unloads or starts the comparison activity with the project and those posts.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Cache
import com.dorderio.app.model.ScheduledPost
import com.dorderio.core.util.toJsonString
import com.google.gson.reflect.TypeToken
import intents.ActivityLauncher
import java.util.ArrayList
import java.util.Date

internal class CheckAffectedScheduledPostsAction(
        private val activity: DesignEditorActivity
) : (Set<ScheduledPost>?) -> Unit {

    override fun invoke(result: Set<ScheduledPost>?) {
        if (activity.project == null) {
            activity.unloadPage()
        } else {
            val now = Date()

            // A non-null result, even an empty one, is used as it is and the cache is skipped.
            val scheduledPosts = result?.toList() ?: Cache.scheduledPosts?.filterTo(ArrayList()) {
                it.projectId == activity.projectId && !it.isPublished && it.scheduledDates.any { date -> date.after(now) }
            }

            val affectedPosts = scheduledPosts?.filterTo(ArrayList()) {
                it.designId.toString() in activity.editedDesignIds &&
                        it.designModified < (activity.project!!.pages.firstOrNull { page ->
                            page.id == it.designId
                        }?.lastModified ?: 0L)
            }

            // Null covers both a null cache and a null result list, so both cases unload like an
            // empty one.
            if (affectedPosts.isNullOrEmpty())
                activity.unloadPage()
            else {
                ActivityLauncher.startForResult(
                    activity,
                    ProjectScheduleComparisonActivity::class.java,
                    9105,
                    "argProject" to activity.project!!.serialize(),
                    "item" to affectedPosts.toJsonString<List<ScheduledPost>>(object : TypeToken<List<ScheduledPost>>() {})
                )
            }
        }
    }
}
