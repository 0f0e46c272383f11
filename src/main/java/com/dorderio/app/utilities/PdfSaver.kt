package com.dorderio.app.utilities

import android.content.Context
import android.net.Uri
import java.io.Closeable
import java.io.File
import java.io.OutputStream

/**
 * Writes finished PDFs to the URIs that the system hands out for them (a download, a shared or
 * picked file); the streams it opened are closed with it.
 */
class PdfSaver(context: Context) : Closeable {
    private val resolver = context.contentResolver
    private val streams = mutableListOf<OutputStream>()

    /** Copies [pdf] to [uri]; null when nothing can be written there. */
    fun write(pdf: File, uri: Uri): Uri? {
        val out = resolver.openOutputStream(uri) ?: return null
        streams += out
        pdf.inputStream().use { it.copyTo(out) }
        out.flush()
        return uri
    }

    override fun close() {
        var failure: Throwable? = null
        streams.forEach {
            try {
                it.close()
            } catch (e: Throwable) {
                if (failure == null) failure = e else failure?.addSuppressed(e)
            }
        }
        streams.clear()
        failure?.let { throw it }
    }
}
