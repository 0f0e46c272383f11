/*
 * OkHttp interceptor that scales timeouts by an integer taken from a timeouts_factor request
 * header.
 */
package com.dorderio.app.network

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

class TimeoutInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        val timeoutsFactorHeader = request.header("timeouts_factor")
        // A missing or non-integer header gives factor 1; "2" gives 70-second connect, read and
        // write timeouts and a 2-minute call timeout.
        val timeoutFactor = timeoutsFactorHeader?.toIntOrNull() ?: 1
        val timeout = 35 * timeoutFactor
        // The header is removed so it is not sent to the server.
        if (timeoutsFactorHeader != null) {
            request = request.newBuilder()
                .removeHeader("timeouts_factor")
                .build()
        }

        chain.call().timeout().timeout(timeoutFactor.toLong(), TimeUnit.MINUTES)

        return chain
            .withConnectTimeout(timeout, TimeUnit.SECONDS)
            .withReadTimeout(timeout, TimeUnit.SECONDS)
            .withWriteTimeout(timeout, TimeUnit.SECONDS)
            .proceed(request)
    }
}
