package com.dorderio.app.network

import com.dorderio.app.ApiUrls

/** The main API server, for calls that name the server they go to. */
fun apiServer(): String = ApiUrls.baseUrl

/** The server of the editor's and the site's web pages, ending in "/". */
fun webUrl(): String = ApiUrls.webUrl
