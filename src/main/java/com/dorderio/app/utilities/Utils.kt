package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import com.dorderio.app.fragments.fetchApiList
import com.dorderio.app.model.Cache
import com.dorderio.app.model.ListItem
import com.dorderio.app.model.ScheduledPost
import com.dorderio.app.network.ApiRequest2
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.gson
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.display
import com.solrelix.dorderio.R
import http.HttpClientSetup
import okhttp3.FormBody
import okhttp3.OkHttpClient

/** Sets [builder] up as the app's clients are set up ([HttpClientSetup.configure]: timeouts, cache, the session's headers). */
fun configureClient(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder.apply(HttpClientSetup.configure)

/** Shows [title] as the title of [activity] and of its toolbar. */
fun applyToActivity(activity: ToolbarActivity, title: String): Any? {
    activity.title = title
    activity.supportActionBar?.title = title
    return null
}

/**
 * The user's scheduled posts ("scheduled_posts"), read on the calling thread and kept in
 * [Cache.scheduledPosts]; null when no answer came.
 */
fun fetchScheduledPosts(context: Context?): List<ScheduledPost>? {
    val items: List<ListItem> = fetchApiList(context, "scheduled_posts")
        ?.map { gson.fromJson(it.toString(), ScheduledPost::class.java) } ?: return null
    @Suppress("UNCHECKED_CAST")
    val posts = items.filter(FetchScheduledPostsPredicate() as (ListItem) -> Boolean).map { it as ScheduledPost }
    Cache.scheduledPosts = posts
    return posts
}

/**
 * Asks the back-end to e-mail [email] a link that resets the account's password; once it was
 * asked, the user is told to look in his mail, else that it could not be asked.
 */
fun Activity.resetPassword(email: String) {
    val body = FormBody.Builder().add("emailAddress", email).build()
    ApiRequest2(this, "login/reset", body, post = true) { response ->
        if (isFinishing) return@ApiRequest2
        if (response.result?.optBoolean("success") == true)
            AlertBuilder(this).apply { ResetPasswordFunction().invoke(this) }.display()
        else
            Logger.toastRes(this, R.string.error)
    }
}
