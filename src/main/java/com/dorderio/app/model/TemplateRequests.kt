package com.dorderio.app.model

import com.dorderio.app.network.apiServer

/** The URL of the template list request [path] with [query] appended, paired with the server it goes to. */
fun apiRequest(path: String, query: String): Pair<String, String> = (path + query) to apiServer()
