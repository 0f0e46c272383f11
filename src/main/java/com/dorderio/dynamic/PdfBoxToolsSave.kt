package com.dorderio.dynamic

import android.net.Uri
import com.dorderio.app.utilities.PdfSaver
import com.dorderio.core.util.useSuspending
import java.io.File

/** Writes [pdfWithoutPassword] to [externalUri] and closes [pdfSaver] afterwards. */
internal suspend fun saveWithPdfSaver(
    pdfSaver: PdfSaver,
    pdfWithoutPassword: File,
    externalUri: Uri
): Any? = pdfSaver.useSuspending {
    // The block's result becomes this function's return value.
    it.write(pdfWithoutPassword, externalUri)
}
