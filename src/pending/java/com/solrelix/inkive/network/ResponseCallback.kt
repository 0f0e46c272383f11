/*
 * Converts a response body into the value passed to a completion function. CallEndpointAction
 * passes a null body for failed requests, and that becomes a null completion.
 */
package com.solrelix.inkive.network

import com.solrelix.inkive.utilities.MessageUtils
import com.squareup.okhttp.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

internal class ResponseCallback(private val apiRequest: ApiRequest2, private val completion: (Any?)->Unit): ((String?, Response) -> Unit) {
    override fun invoke(response: String?, unsuccessfulResponse: Response) {
        if (response == null) {
            completion(null)
            return
        }
        else {
            // Parsed JSON when the body is an object or array, otherwise the raw text
            val result = if (response.isNotEmpty()) {
                try {
                    JSONTokener(response).nextValue()
                            .run { if (this is JSONObject || this is JSONArray) this else response }
                }
                catch (e: JSONException) {
                    response
                }
            }
            else
                response
            // If completion throws, the error and the result are logged and completion runs once
            // more with null; a second failure is only printed.
            try {
                completion(result)
            }
            catch (e: Exception) {
                e.printStackTrace()
                MessageUtils.log(apiRequest.getTag(), "result: $result")
                try {
                    completion(null)
                }
                catch (ignored: Exception) {
                    ignored.printStackTrace()
                }
            }
        }
    }
}
