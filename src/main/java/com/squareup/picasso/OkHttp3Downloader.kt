/*
 * Fetches Picasso's images over OkHttp synchronously, turning Picasso's network-policy bits into a
 * cache directive and reporting whether the answer came from the disk cache; shutdown closes that
 * cache.
 */
package com.squareup.picasso

import android.net.Uri
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

/** Picasso's downloads through an OkHttp 3 client, following Picasso's network policy for its cache. */
class OkHttp3Downloader(private val client: OkHttpClient) : Downloader {
    override fun load(uri: Uri, networkPolicy: Int): Downloader.Response {
        // Policy 0 sends no directive; offline-only forces the cache; otherwise no-cache and
        // no-store are added for each disk-cache read or write the policy forbids.
        val cacheControl = when {
            networkPolicy == 0 -> null
            NetworkPolicy.isOfflineOnly(networkPolicy) -> CacheControl.FORCE_CACHE
            else -> CacheControl.Builder().apply {
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) noCache()
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) noStore()
            }.build()
        }
        val request = Request.Builder().url(uri.toString()).apply { cacheControl?.let { cacheControl(it) } }.build()
        val response = client.newCall(request).execute()
        val code = response.code
        // Any code of 300 or more closes the body before throwing, releasing the connection.
        if (code >= 300) {
            response.body?.close()
            throw Downloader.ResponseException("$code ${response.message}", networkPolicy, code)
        }
        val body = response.body!!
        return Downloader.Response(body.byteStream(), response.cacheResponse != null, body.contentLength())
    }

    override fun shutdown() {
        client.cache?.close()
    }
}
