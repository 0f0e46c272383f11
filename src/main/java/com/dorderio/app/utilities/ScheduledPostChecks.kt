package com.dorderio.app.utilities

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.activity.main.CheckAffectedScheduledPostsAction
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.ScheduledPost
import com.dorderio.core.base.gson
import com.solrelix.dorderio.R
import kotlinx.coroutines.launch
import org.json.JSONArray

/** True when the user may schedule posts of his designs, so that an edit can leave a post behind. */
fun schedulingAvailable(): Boolean = hasSchedulerAccess()

/**
 * Reads the scheduled posts that [query] names ("design_id=<id>" or "project_id=<id>") from the
 * back-end and hands them to [CheckAffectedScheduledPostsAction], which asks about those that show
 * the design as it was before this edit; [onFailed] runs when they could not be read. With
 * [showProgress] the editor shows that it is busy meanwhile.
 */
fun DesignEditorActivity.checkScheduledPosts(showProgress: Boolean, query: String, onFailed: () -> Unit) {
    if (showProgress) showProgress(R.string.loading)
    lifecycleScope.launch {
        val list = repository.request<JSONArray>("scheduled_posts?$query").result as JSONArray?
        if (showProgress) hideProgress()
        if (list == null) return@launch onFailed()
        val posts = (0 until list.length()).mapNotNull { list.optJSONObject(it) }
            .map { gson.fromJson(it.toString(), ScheduledPost::class.java) }
        CheckAffectedScheduledPostsAction(this@checkScheduledPosts)(posts.toSet())
    }
}
