package com.dorderio.app.utilities

import com.dorderio.core.util.ioDispatcher
import java.io.IOException
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

private val pingClient by lazy { OkHttpClient() }

/**
 * Whether [url] answers (a HEAD request that succeeds); null when the asker is gone by then, as
 * [isAlive] tells.
 */
suspend fun pingUrl(url: String, isAlive: () -> Boolean): Boolean? {
    val ok = withContext(ioDispatcher) {
        try {
            pingClient.newCall(Request.Builder().url(url).head().build()).execute().use { it.isSuccessful }
        } catch (e: IOException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }
    return if (isAlive()) ok else null
}

/** Whether share targets are marked as needing an upgrade: for accounts without a paid plan. */
fun showUpgradeTag(): Boolean = !isSubscribed
