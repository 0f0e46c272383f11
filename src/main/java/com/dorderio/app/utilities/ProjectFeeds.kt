package com.dorderio.app.utilities

import android.app.Activity
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AuthenticationActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Project
import com.dorderio.app.network.Repository
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.ioDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// The project feeds: when they were read from the back-end, the ads placed among them, and what
// the lists do around their projects (keeping a new one, sign-in, exports, the PDF tools).

/** How long the cached project feeds count as fresh after they were read. */
private const val PROJECTS_CACHE_MILLIS = 10 * 60 * 1000L

/** When a project feed was last read from the back-end ([SystemClock.elapsedRealtime]); 0 for never. */
@Volatile
var projectsLoadedAt = 0L

/** Whether the cached project feeds are older than [PROJECTS_CACHE_MILLIS], or were never read. */
fun projectsCacheOutdated(): Boolean =
    projectsLoadedAt == 0L || SystemClock.elapsedRealtime() - projectsLoadedAt > PROJECTS_CACHE_MILLIS

/**
 * Reads the program's own ads ("ads", their list under "data") into [Cache.ads], then calls
 * [onDone] whether they came or not; nothing happens without an activity.
 */
fun Activity?.fetchAds(onDone: () -> Unit) {
    val owner = this as? LifecycleOwner ?: return
    owner.lifecycleScope.launch {
        val result = Repository().request<JSONObject>("ads").result
        result?.optJSONArray("data")?.let { array ->
            Cache.ads = (0 until array.length()).mapNotNull { array.optJSONObject(it) }
        }
        onDone()
    }
}

/** Runs [block] for a signed-in user; anyone else is asked to sign in first. */
fun afterSignIn(fragment: Fragment, block: () -> Unit) {
    if (isSignedIn) block()
    else fragment.activity?.let { it.startActivity(createIntent(it, AuthenticationActivity::class.java)) }
}

/** After an export: the account is read again, as what it may still download has changed. */
fun afterExport(activity: ToolbarActivity) {
    activity.lifecycleScope.launch { refreshUserDetails() }
}

/** Sets up the on-device PDF tools off the main thread and tells [onReady] whether they are ready. */
fun FragmentActivity.ensurePdfToolsReady(onReady: (Boolean) -> Unit) {
    lifecycleScope.launch {
        onReady(withContext(ioDispatcher) { initPdfTools() })
    }
}

/** The project that the back-end sent as [json], kept in the folder of [parentId] when one is given; [origin] says which call sent it. */
@Suppress("UNUSED_PARAMETER")
fun toProject(json: JSONObject, parentId: String?, origin: Int): Project? =
    parseProject(json)?.also { project -> parentId?.let { project.parentId = it } }

/** True when [activity]'s user must sign in first: the sign-in screen is then opened. */
fun reportLogin(activity: Activity): Boolean {
    if (isSignedIn) return false
    activity.startActivity(createIntent(activity, AuthenticationActivity::class.java))
    return true
}
