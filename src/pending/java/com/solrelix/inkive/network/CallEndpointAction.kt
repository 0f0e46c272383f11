/*
 * Runs an HTTP request synchronously inside an Anko async block and delivers the body to a
 * callback on the UI thread. It executes the call and keeps the body text only on success. A 403
 * goes either to a new call through ApiRequest2 or to a forbidden message, and in both cases the
 * callback is not invoked here.
 */
package com.solrelix.inkive.network

import com.solrelix.inkive.utilities.DisplayUtils
import com.squareup.okhttp.Call
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class CallEndpointAction(
        private val apiRequest: ApiRequest2,
        private val client: OkHttpClient,
        private val request: Request,
        private val synchronous: Boolean,
        private val responseCallback: ((String?, Response) -> Unit)): (AnkoAsyncContext<ApiRequest2>) -> Unit {
    override fun invoke(ctx: AnkoAsyncContext<ApiRequest2>) {

        val response: Response
        val result: String?
        val c: Call
        val responseCode: Int
        c = client.newCall(request)
        // An IOException thrown by execute propagates out of invoke, so no callback runs.
        response = c.execute()

        responseCode = response.code()
        result = if (response.isSuccessful) {
            response.body().string()
        }
        else {
            // A failed body is closed without being read, and the callback gets null as its
            // result.
            response.body().close()
            null
        }

        // On 403 retry once the stored credentials sign in again
        if (responseCode == 403) {
            if (apiRequest.canSilentSignIn())
                apiRequest.callEndpoint(synchronous, responseCallback)
            else
                DisplayUtils.showForbiddenMessage()
        }
        else
            ctx.uiThread {
                responseCallback(result, response)
            }
    }

}
