package com.dorderio.app.utilities

import com.dorderio.core.util.httpClient
import okhttp3.OkHttpClient

/** The app's HTTP client, for downloads that the program makes itself. */
fun okHttpClient(): OkHttpClient = httpClient
