package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Makes the QR codes of digital cards: black modules on white, off the main thread. */
object QRGenerator {
    private const val SIZE = 512

    /** The writer of the codes, made once. */
    @JvmStatic
    fun lazyValue(): QRCodeWriter = QRCodeWriter()

    @Suppress("UNCHECKED_CAST")
    private val writer: QRCodeWriter by lazy(QRGeneratorFunction() as () -> QRCodeWriter)

    /**
     * Makes the QR code of [link], the card [id]'s share link, in [scope], and hands it to [onGenerated]
     * on the main thread.
     */
    fun generate(scope: CoroutineScope, id: String, link: String, onGenerated: (Bitmap) -> Unit): Job = scope.launch {
        val code = withContext(Dispatchers.Default) { encode(link.ifEmpty { cardLink(id) }) }
        onGenerated(code)
    }

    /**
     * Makes the QR code of the card [id]'s share link in [scope], with the app's mark in its middle
     * when [fluerBranding], and hands it to [onGenerated] on the main thread.
     */
    fun generate(scope: CoroutineScope, id: String, fluerBranding: Boolean, onGenerated: (Bitmap) -> Unit): Job = scope.launch {
        val code = withContext(Dispatchers.Default) {
            encode(cardLink(id)).also { if (fluerBranding) mark(it) }
        }
        onGenerated(code)
    }

    /** The page of the card [id] on the web app, which its QR code opens. */
    fun cardLink(id: String): String = "${com.dorderio.app.ApiUrls.webUrl}card/$id"

    /** Puts the app's mark, a square in its colour, in the middle of [code]; the code's error correction reads past it. */
    private fun mark(code: Bitmap) {
        val side = code.width / 6
        val start = (code.width - side) / 2
        for (x in start until start + side) for (y in start until start + side) code.setPixel(x, y, MARK_COLOR)
    }

    private const val MARK_COLOR = 0xFF6A1B9A.toInt()

    /** The QR code of [text], [size] pixels square. */
    fun encode(text: String, size: Int = SIZE): Bitmap {
        val matrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1, EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H))
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
    }
}
