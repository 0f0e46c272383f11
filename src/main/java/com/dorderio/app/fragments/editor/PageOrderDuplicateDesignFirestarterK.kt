/*
 * Sends one request through the shared repository and hands its result to a callback on the UI
 * dispatcher, guarding that callback. When the callback throws, the failure is reported with the
 * endpoint, the method and a description of the result. Casting, null and parsing errors lead to a
 * second call with an empty value that keeps the status, while other errors propagate.
 */
package com.dorderio.app.fragments.editor

import android.util.Log
import com.dorderio.app.Dorderio
import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.JSONRuntimeException
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.describeResult
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.log
import com.dorderio.core.util.reportException
import com.dorderio.core.util.uiDispatcher
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CancellationException

private suspend fun duplicateDesignFirestarterK(
    env: String,
    endpoint: String,
    method: MethodType,
    params: RequestBody,
    doNotAppendCredentials: Boolean,
    parseErrorResponse: Boolean,
    ignore403: Boolean,
    doubleTimeouts: Boolean,
    grabRedirectUrl: Boolean,
    cookies: ((List<String>) -> Unit)?,
    completion: suspend (ApiResult<JSONObject?>) -> Unit
) {
    Analytics.log("$env$endpoint $method", "#26A69A")

    val result = Dorderio.repository.request<JSONObject>(
        endpoint, params, env, doNotAppendCredentials, method, parseErrorResponse, ignore403, doubleTimeouts,
        grabRedirectUrl, cookies
    )

    try {
        // The request has finished before this switch, so only the callback runs on the UI
        // dispatcher.
        withContext(uiDispatcher()) {
            completion(result)
        }
    } catch (t: Throwable) {
        // Cancellation is rethrown untouched, so it is neither reported nor turned into a fallback
        // call.
        if (t is CancellationException)
            throw t

        // This stays as the label if describing the result itself throws, so the report always has
        // a message.
        var message = "Invalid result"
        try {
            message = describeResult(result)
        } catch (e: Throwable) {
            if (e is CancellationException)
                throw e
            log(Log.ERROR, e)
        }

        val label = "$endpoint $method: $message"
        reportException(Exception(label, t))

        // For these errors the callback runs a second time, so it must cope with being called
        // again with a null value.
        if (t is ClassCastException || t is NullPointerException || t is JsonSyntaxException ||
            t is JSONException || t is JSONRuntimeException
        ) {
            try {
                withContext(uiDispatcher()) {
                    duplicateDesignFirestarterK3(completion, result)
                }
            } catch (t: Throwable) {
                if (t is CancellationException)
                    throw t
                // A failure in the fallback call is reported under the same label and then
                // propagates.
                reportException(Exception(label, t))
                throw t
            }
        } else
            throw t
    }
}
