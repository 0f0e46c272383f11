package com.dorderio.app.utilities

import java.util.concurrent.TimeUnit

import com.dorderio.core.util.httpClient
import okhttp3.OkHttpClient

enum class FileUpload {
    COMPLETED,
    FAILED,
    CANCELED;

    companion object {
        /**
         * Long read and write timeouts allow large transfers, but the whole call is capped at one
         * hour.
         */
        val HTTP_CLIENT: OkHttpClient = httpClient.newBuilder().apply {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.MINUTES)
            writeTimeout(30, TimeUnit.MINUTES)
            callTimeout(1, TimeUnit.HOURS)
        }.build()
    }
}
