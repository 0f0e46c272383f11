/*
 * Installs Picasso's shared instance, fetching through the given OkHttp client, plus
 * ScreenTracker's request handler when a source is set.
 */
package com.dorderio.core.util

import android.content.Context
import com.dorderio.core.base.ScreenTracker
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient

/** Makes Picasso's shared instance load images through [client]. */
fun initPicasso(context: Context, client: OkHttpClient) {
    // Setting it twice throws, so call this once, before first use.
    Picasso.setSingletonInstance(Picasso.Builder(context.applicationContext).downloader(OkHttp3Downloader(client))
        .apply { ScreenTracker.requestHandlerSource?.let { addRequestHandler(it.create()) } }
        .build())
}
