package com.dorderio.app.utilities

import android.content.Context
import java.io.File

/** The folder in the app's files where the user's PDFs (converted, merged, rendered) are kept; made when missing. */
fun pdfFolder(context: Context): File = File(context.filesDir, "pdfs").apply { mkdirs() }

@JvmName("pdfFolderOf")
fun Context.pdfFolder(): File = pdfFolder(this)
