/*
 * Encodes the bitmap as PNG or JPEG at quality 100 into the given stream, returning whether
 * compression succeeded.
 */
package com.dorderio.app.model

import android.graphics.Bitmap
import com.dorderio.core.util.useSuspending
import java.io.FileOutputStream

suspend fun Bitmap.compressBitmap(png: Boolean, outputStream: FileOutputStream): Boolean =
  outputStream.useSuspending {
    compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, it)
  }
