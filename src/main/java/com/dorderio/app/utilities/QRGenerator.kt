package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Makes the QR codes of digital cards: black modules on white, off the main thread. */
object QRGenerator {
    private const val SIZE = 512

    /**
     * Makes the QR code of [link], the card [id]'s share link, in [scope], and hands it to [onGenerated]
     * on the main thread.
     */
    fun generate(scope: CoroutineScope, id: String, link: String, onGenerated: (Bitmap) -> Unit): Job = scope.launch {
        val code = withContext(Dispatchers.Default) { encode(link.ifEmpty { id }) }
        onGenerated(code)
    }

    /** The QR code of [text], [size] pixels square. */
    fun encode(text: String, size: Int = SIZE): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
