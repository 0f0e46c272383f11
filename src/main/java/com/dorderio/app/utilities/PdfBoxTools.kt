package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.base.appContext
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader

/** The on-device PDF tools (PdfBox), set up once with the app's [context]; [isReady] once they are. */
class PdfBoxTools(context: Context) {
    val isReady: Boolean = try {
        PDFBoxResourceLoader.init(context)
        true
    } catch (e: Exception) {
        false
    }
}

/** The app's on-device PDF tools, set up on first use. */
val pdfBoxTools: PdfBoxTools by lazy { PdfBoxTools(appContext) }

/** Whether PDFs can be split and merged on the device. */
val PdfBoxTools.isOfflineSupported: Boolean get() = isReady

/** Sets up the on-device PDF tools at the app's start rather than on first use; true when they are ready. */
fun initPdfTools(): Boolean = pdfBoxTools.isReady
