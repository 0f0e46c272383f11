package base.shared.app.network

import android.content.Context
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.ApiResponse
import kotlinx.coroutines.Job
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Calls [path] on the main API, as a POST of [body] when [post] is set, and hands the JSON answer
 * to [callback] on the UI thread.
 */
@JvmOverloads
fun ApiRequest2(context: Context?, path: String, body: RequestBody? = null, post: Boolean = body != null,
                callback: (ApiResponse<JSONObject>) -> Unit): Job =
    ApiRequest<JSONObject>(context, path, if (post) body ?: okhttp3.FormBody.Builder().build() else null) { callback(it) }
