/*
 * Builds WsSocket instances from a URL request and one Sentry-instrumented OkHttp client per
 * builder. Set the ping interval before the first build, because the client is created once.
 */
package com.dorderio.app.network.ws

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.launchTask
import io.sentry.okhttp.SentryOkHttpEventListener
import io.sentry.okhttp.SentryOkHttpInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

class SocketBuilder private constructor(val requestBuilder: Request.Builder) {

    companion object {
        fun forUrl(url: String) = SocketBuilder(Request.Builder().url(url))
    }

    private val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        .addInterceptor(SentryOkHttpInterceptor())
        .eventListener(SentryOkHttpEventListener())

    /**
     * Created on first use, so later builder changes do not reach it.
     */
    private val client by lazy { clientBuilder.build() }

    fun withPingInterval(interval: Long, unit: TimeUnit) = apply {
        clientBuilder.pingInterval(interval, unit)
    }

    fun build(): WsSocket {
        return WsSocket(client, requestBuilder.build())
    }

    fun dispose() {
        // Evicts pooled connections on a background dispatcher in the process lifecycle scope.
        ProcessLifecycleOwner.get().lifecycleScope.launchTask(backgroundDispatcher(), { client.connectionPool.evictAll() })
    }
}
