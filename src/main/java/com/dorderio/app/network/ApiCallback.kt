package com.dorderio.app.network

/** Takes the answer of an [ApiRequest] sent to a whole address: its text (null when none came) and the request's code. */
interface ApiCallback {
    fun onRequestResult(response: String?, callName: String)
}
