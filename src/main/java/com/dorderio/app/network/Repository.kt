package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.ApiUrls
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.ioDispatcher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** The app's general back-end calls that belong to no narrower repository. */
@Singleton
class Repository @Inject constructor() {
    /**
     * Has the back-end send the scheduled post [postId] now, with the [data] of the push that asked
     * for it; true when the back-end took it.
     */
    suspend fun sendPost(context: Context, postId: String, data: JSONObject): Boolean {
        val (_, status) = withContext(ioDispatcher) {
            FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, "scheduled_posts/$postId/send", MethodType.POST,
                data.toRequestBody(), doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        }
        return status / 100 == 2
    }
}
