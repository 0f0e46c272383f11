/*
 * Cancels running FFmpegKit work, then deletes the given file.
 */
package com.dorderio.dynamic

import java.io.File

fun deleteReversedFile(file: File) {
    com.arthenica.ffmpegkit.FFmpegKit.cancel()
    file.delete()
}
