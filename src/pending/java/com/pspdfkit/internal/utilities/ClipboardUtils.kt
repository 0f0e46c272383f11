package com.pspdfkit.internal.utilities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.pspdfkit.utils.PdfLog

/**
 * Utilities for interacting with the clipboard.
 */
internal object ClipboardUtils {
    /**
     * Copies text to the clipboard and optionally shows a toast.
     *
     * @param context If non-null and called from the UI thread, a [Toast] will be shown using this context.
     */
    @JvmStatic
    @JvmOverloads
    fun copyTextToClipboard(
        text: CharSequence?,
        label: CharSequence? = "",
        context: Context? = null,
        successToast: Int = 0,
        failToast: Int = 0,
        toastDuration: Int = Toast.LENGTH_SHORT
    ): Boolean {
        // Null or empty text returns false without touching the clipboard or showing a toast.
        val nonEmptyText = if (text != null && text.isNotEmpty()) text else null
        val clip: ClipData? = nonEmptyText?.let {
            ClipData.newPlainText(label, it)
        }
        return clip?.let {
            setClipData(it, context, successToast, failToast, toastDuration)
        } ?: false
    }

    /**
     * Sets the system's primary clip.
     *
     * @param clip The [ClipData] to put in the clipboard.
     * @param context If non-null and called from the UI thread, a [Toast] will be shown using this context.
     * @param successToast Optional toast to show when the clip was set.
     * @param failToast Optional toast to show when the clip failed to be set.
     */
    @JvmStatic
    @JvmOverloads
    fun setClipData(
        clip: ClipData,
        context: Context? = null,
        successToast: Int = 0,
        failToast: Int = 0,
        toastDuration: Int = Toast.LENGTH_SHORT
    ): Boolean {
        // Without a context, the application context is used for the clipboard, and no toast is
        // shown.
        val clipboardManager: ClipboardManager? = ContextCompat.getSystemService(
            context ?: ApplicationContextProvider.getApplicationContext(),
            ClipboardManager::class.java
        )
        clipboardManager ?: return false

        var success = false
        // Any Throwable from setPrimaryClip is logged and reported as false rather than
        // propagated.
        try {
            clipboardManager.setPrimaryClip(clip)
            success = true
        } catch (ex: Throwable) {
            PdfLog.w("PSPDF.ClipboardUtils", ex, "Error on setPrimaryClip")
        }

        // A toast appears only with an explicit context on the main thread. A resource id of 0
        // means no toast for that outcome.
        if (context != null && Looper.myLooper() == Looper.getMainLooper()) {
            val message = when {
                success && successToast > 0 -> context.getString(successToast)
                !success && failToast > 0 -> context.getString(failToast)
                else -> null
            }

            // Notify the user via toast.
            message?.let {
                Toast.makeText(context, it, toastDuration).show()
            }
        }
        return success
    }
}
