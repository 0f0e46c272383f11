/*
 * Logs any received error as a failed bitmap decode while importing a button icon.
 */
package com.pspdfkit.internal.ui.javascript

import com.pspdfkit.utils.PdfLog
import functions.Consumer

internal val ErrorLogConsumer = Consumer<Throwable> {
    PdfLog.e("PSPDF.PdfFragJsPlatDel", it, "Can't import button icon: Bitmap decoding failed.")
}
