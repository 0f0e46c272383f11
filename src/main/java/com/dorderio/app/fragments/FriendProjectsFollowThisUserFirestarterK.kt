/*
 * Sends a request through the shared repository and hands the result to a completion callback on
 * the UI dispatcher. It also logs a colored analytics line for the call. If the callback throws a
 * parsing-type error, the error is logged with a description of the result. The callback is then
 * invoked again on the main dispatcher with an empty result that keeps the status. The callback
 * must therefore tolerate being called twice.
 */
package com.dorderio.app.fragments

import android.util.Log
import com.dorderio.app.Dorderio
import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.Cookies
import com.dorderio.app.network.JSONRuntimeException
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.describeResult
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.logError
import com.dorderio.core.util.logException
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.uiDispatcher
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CancellationException

internal suspend fun followThisUserFirestarterK(env: String, endpoint: String, method: MethodType?, params: RequestBody?, doNotAppendCredentials: Boolean, parseErrorResponse: Boolean, ignore403: Boolean, doubleTimeouts: Boolean, grabRedirectUrl: Boolean, cookies: Cookies?, completion: suspend (ApiResult<JSONObject?>) -> Unit) {
    Analytics.logColored("$env$endpoint $method", "#26A69A")

    // A null method with null params gives GET, and a body with no method gives POST. The request
    // runs outside the try, so its own failures propagate directly.
    val result = Dorderio.repository.request<JSONObject>(endpoint, params, env, doNotAppendCredentials, method ?: if (params == null) MethodType.GET else MethodType.POST, parseErrorResponse, ignore403, doubleTimeouts, grabRedirectUrl, cookies)
    try {
        // Only exceptions thrown while running the completion reach the catch blocks below.
        withContext(uiDispatcher) {
            completion(result)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown untouched so it is never treated as a bad response.
        throw e
    } catch (e: Throwable) {
        // Stays as the message if describing the result itself fails.
        var message: Any? = "Invalid result"
        try {
            message = describeResult(result)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            logException(Log.ERROR, t)
        }
        val error = "$endpoint $method: $message"
        logError(error, e)
        // Only parsing failures are answered with an empty result carrying the status; anything else propagates
        if (e !is ClassCastException && e !is NullPointerException && e !is JsonSyntaxException && e !is JSONException && e !is JSONRuntimeException) {
            throw e
        }
        // A failure in this second call is logged and rethrown rather than retried.
        try {
            withContext(mainDispatcher) {
                completion(ApiResult(null, result.status))
            }
        } catch (t: CancellationException) {
            throw t
        } catch (t: Throwable) {
            logError(error, t)
            throw t
        }
    }
}
