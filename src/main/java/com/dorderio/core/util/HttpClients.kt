package com.dorderio.core.util

import http.HttpClientSetup
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

private var client: OkHttpClient? = null
private var clientVersion = -1
private var clientSetByProgram = false

/**
 * The app's HTTP client: made by [HttpClientSetup], and made again when its setup changes, until
 * the program sets a client of its own.
 */
var httpClient: OkHttpClient
    @Synchronized get() {
        val current = client
        if (current != null && (clientSetByProgram || clientVersion == HttpClientSetup.version)) return current
        return HttpClientSetup.newClient().also {
            client = it
            clientVersion = HttpClientSetup.version
        }
    }
    @Synchronized set(value) {
        client = value
        clientSetByProgram = true
    }

/** The client that code outside the program's own calls (web views, libraries) shares; null until set. */
@Volatile
var sharedHttpClient: OkHttpClient? = null

/** The settings every client of the app starts from: its connect timeout and redirects. */
fun defaultHttpConfig(builder: OkHttpClient.Builder) {
    builder.connectTimeout(30L, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .retryOnConnectionFailure(true)
}
