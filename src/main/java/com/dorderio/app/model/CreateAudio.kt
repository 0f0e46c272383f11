/*
 * Turns an audio source into an audio VideoPart. A web URL is first downloaded with OkHttp into a
 * per-URL cache file, and any other URI is probed as given. The local path is then probed for its
 * duration. The caller receives every outcome through the callback, except cancellation, which is
 * rethrown instead.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.utilities.AudioProbe
import com.dorderio.app.utilities.okHttpClient
import com.dorderio.core.base.cacheDir
import com.dorderio.core.util.AsyncContext
import com.dorderio.core.util.AudioProvider
import com.dorderio.core.util.cacheFileName
import com.dorderio.core.util.cacheFolderName
import com.dorderio.core.util.isWebUrl
import com.dorderio.core.util.useSuspending
import com.dorderio.core.util.withUiContext
import java.io.File
import java.util.concurrent.CancellationException
import okhttp3.Call
import okhttp3.Request

/** Downloads [uri] to the cache if it is a web URL, probes the audio and reports the resulting [VideoPart] or the error to [callback]. */
suspend fun AsyncContext<Context>.createAudio(uri: String, callback: suspend AsyncContext<Context>.(VideoPart?, Throwable?) -> Unit, onHeavyProcessing: ((Call?) -> Unit)? = null) {
    val cachingCall = if (uri.isWebUrl) okHttpClient().newCall(Request.Builder().url(uri).build()) else null
    val path = try {
        if (cachingCall == null) {
            uri
        } else {
            val f = File(File(cacheDir, cacheFolderName(uri)).apply { mkdirs() }, cacheFileName(uri))

            // The call is handed over before the blocking execute, so the receiver can cancel it
            // while the download runs.
            withUiContext { onHeavyProcessing?.invoke(cachingCall) }

            // A response without a body throws here, and the catch below reports it like any other
            // download failure.
            val inputStream = cachingCall.execute().body!!.byteStream()
            inputStream.useSuspending { bis ->
                f.outputStream().useSuspending {
                    bis.copyTo(it)
                }
            }

            f.path
        }
    } catch (t: Throwable) {
        if (t is CancellationException)
            throw t
        // A cancelled download is not reported as an error
        callback(null, if (cachingCall?.isCanceled() == true) null else t)
        return
    }

    // A probe failure is kept rather than returned, so the callback still runs once, with a null
    // part.
    var throwable: Throwable? = null
    var result: AudioProvider.AudioInfo? = null

    try {
        result = AudioProbe.probe(path)
    } catch (t: Throwable) {
        if (t is CancellationException)
            throw t
        throwable = t
    }

    if (result != null) {
        val part = VideoPart(VideoPart.Type.AUDIO)

        // Only downloaded audio records its source URL, alongside the cache path.
        if (cachingCall != null)
            part.originalUri = uri
        part.path = path
        part.baseDuration = result.durationMs

        callback(part, throwable)
    } else
        callback(null, throwable)
}
