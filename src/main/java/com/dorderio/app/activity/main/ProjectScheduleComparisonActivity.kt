package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Project
import com.dorderio.app.model.ScheduledPost
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.parseProject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.gson
import com.dorderio.core.util.iToastRes
import com.google.gson.reflect.TypeToken
import com.solrelix.dorderio.R
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The scheduled posts ("item") that show a design of the project ("argProject") as it was before
 * the user's edit: each post can take the edited design, or all keep what they show. Either way
 * the editor that asked (request 9105) goes on closing.
 */
class ProjectScheduleComparisonActivity : ToolbarActivity() {
    private lateinit var posts: List<ScheduledPost>
    private var project: Project? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.scheduled_posts_show_the_design_before_your_changes)
        project = intent.getStringExtra("argProject")?.let { runCatching { JSONObject(it).parseProject() }.getOrNull() }
        posts = intent.getStringExtra("item")?.let { gson.fromJson<List<ScheduledPost>>(it, object : TypeToken<List<ScheduledPost>>() {}.type) }.orEmpty()
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        for (post in posts) list.addView(TextView(this).apply {
            text = getString(R.string.scheduled_post_of_design_on_s, post.scheduledDates.joinToString { android.text.format.DateFormat.getDateFormat(context).format(it) })
        })
        list.addView(Button(this).apply {
            setText(R.string.update_scheduled_posts)
            setOnClickListener { updatePosts() }
        })
        list.addView(Button(this).apply {
            setText(R.string.keep_scheduled_posts)
            setOnClickListener { finish() }
        })
        setContentView(list)
    }

    /** Has each post show its design as edited now, then goes back to the editor. */
    private fun updatePosts() = lifecycleScope.launch {
        var failed = false
        for (post in posts) {
            val modified = project?.pages?.firstOrNull { it.id == post.designId }?.lastModified ?: continue
            val body = JSONObject().put("design_modified", modified).toRequestBody()
            if (!Dorderio.repository.request<JSONObject>("scheduled_posts/${post.id}", body, method = MethodType.PATCH).isSuccess) failed = true
        }
        if (failed) iToastRes(this@ProjectScheduleComparisonActivity, R.string.something_went_wrong)
        else setResult(RESULT_OK)
        finish()
    }
}
