package com.dorderio.app.network

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ApiUrls
import com.dorderio.core.util.ioDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * A call of [path] on the main API for the older screens: sent on the calling thread
 * ([execute]), in the background without waiting ([send]), or in the background with the answer
 * handed to the callback on the UI thread ([start]). A [body] makes it a POST.
 */
class ApiRequest2 @JvmOverloads constructor(
    private val context: Context?,
    private val path: String,
    private val body: RequestBody? = null
) {
    /**
     * Sends the request at once in the background, as a POST of [body] when [post] is set, and
     * hands the JSON answer to [callback] on the UI thread.
     */
    constructor(context: Context?, path: String, body: RequestBody? = null, post: Boolean = body != null,
                callback: (ApiResponse<JSONObject>) -> Unit) :
            this(context, path, if (post) body ?: okhttp3.FormBody.Builder().build() else null) {
        ApiRequest<JSONObject>(context, path, this.body) { callback(it) }
    }

    /** Sends the request, waits, and returns what the callback's parseResponse returns. */
    fun execute(callback: ApiRequestCallback?): Any? = ApiRequest(context, path, body).execute(callback)

    /** Sends the request in the background; the callback, if any, reads the answer there. */
    fun send(callback: ApiRequestCallback?): Job =
        FirestarterK.appScope.launch(ioDispatcher) { execute(callback) }

    /**
     * Sends the request in the background and hands the answer to [callback] on the UI thread;
     * the call ends with the [context]'s screen when it has one.
     */
    fun start(callback: ApiRequestCallback?): Job =
        ((context as? LifecycleOwner)?.lifecycleScope ?: FirestarterK.appScope).launch {
            val (text, _) = withContext(ioDispatcher) {
                FirestarterK.execute(String::class, null, ApiUrls.baseUrl, path,
                    if (body != null) MethodType.POST else MethodType.GET, body,
                    doNotAppendCredentials = false, parseErrorResponse = true, doubleTimeouts = false)
            }
            callback ?: return@launch
            callback.responseString = text
            callback.responseJson = text?.let { runCatching { JSONObject(it) }.getOrNull() }
            callback.parseResponse()
        }

    /** Whether the screen of [context] shows its progress while the request runs ([enqueue]). */
    @JvmField
    var showProgress = false

    /**
     * Sends the request in the background and hands the answer to [callback] on the UI thread, as
     * [start] does; with [showProgress], the screen's progress shows until the answer is read.
     */
    fun enqueue(callback: ApiRequestCallback?): Job {
        val screen = (context as? com.dorderio.core.activity.ToolbarActivity)?.takeIf { showProgress }
        screen?.mainProgressVisibility = android.view.View.VISIBLE
        return start(callback).also { job -> job.invokeOnCompletion { screen?.runOnUiThread { screen.hideLoading() } } }
    }
}
