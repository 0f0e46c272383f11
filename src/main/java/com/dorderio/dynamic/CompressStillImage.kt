/*
 * Writes the bitmap into this stream as JPEG or PNG at quality 100 inside useSuspending.
 */
package com.dorderio.dynamic

import android.graphics.Bitmap
import com.dorderio.core.util.useSuspending
import java.io.FileOutputStream

suspend inline fun FileOutputStream.compressStillImage(bitmap: Bitmap?, jpg: Boolean): Boolean =
    useSuspending { bitmap!!.compress(if (jpg) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, 100, it) }
