package com.dorderio.core.util

import android.graphics.Bitmap
import android.util.Log
import com.squareup.picasso.RequestCreator
import java.net.HttpURLConnection
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Closes the connection; a failure while closing is only logged. */
fun HttpURLConnection.disconnectSafely() {
    try {
        disconnect()
    } catch (e: Exception) {
        L.log(Log.WARN, e)
    }
}

/** Loads the image of [request] off the main thread; null when it can't be loaded. */
suspend fun awaitBitmap(request: RequestCreator): Bitmap? = withContext(Dispatchers.IO) {
    try {
        request.get()
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        L.log(Log.WARN, e)
        null
    }
}
