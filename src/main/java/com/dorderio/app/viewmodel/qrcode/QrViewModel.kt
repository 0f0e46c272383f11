package com.dorderio.app.viewmodel.qrcode

import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorderio.app.utilities.isPro
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What a QR code holds: a link (the first tab of the QR code screen), or plain text. */
enum class QrViewMode { QrLink, QrText }

/**
 * The QR code screen's state: the [mode], the [content] typed, the [code] made of it (null while
 * there is no content), and whether the user has premium ([isPremium]).
 */
data class QrViewState(
    val mode: QrViewMode = QrViewMode.QrLink,
    val content: String = "",
    val code: Bitmap? = null,
    val isPremium: Boolean = false
)

/** Makes the QR code of what the user types on the QR code screen. */
@HiltViewModel
class QrViewModel @Inject constructor() : ViewModel() {
    private val mutableState = MutableStateFlow(QrViewState(isPremium = isPro))

    val state: StateFlow<QrViewState> get() = mutableState

    /** Whether there is a code to save. */
    val isEnabled: Boolean get() = mutableState.value.code != null

    /** Switches to [mode]; what was typed for the other mode is dropped. */
    fun setMode(mode: QrViewMode) {
        if (mode != mutableState.value.mode) mutableState.value = mutableState.value.copy(mode = mode, content = "", code = null)
    }

    /** Makes the code of [content]; a link without a scheme is taken as an https address. */
    fun setContent(content: String): Job = viewModelScope.launch {
        val text = content.trim()
        val encoded = if (mutableState.value.mode == QrViewMode.QrLink && text.isNotEmpty() && !text.contains("://")) "https://$text" else text
        val code = if (encoded.isEmpty()) null else withContext(Dispatchers.Default) { encode(encoded) }
        mutableState.value = mutableState.value.copy(content = encoded, code = code)
    }

    /** The QR code of [text], black modules on white, [size] pixels square. */
    private fun encode(text: String, size: Int = 512): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
