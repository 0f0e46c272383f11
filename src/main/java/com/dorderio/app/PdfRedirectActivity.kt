package com.dorderio.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.redirectTo
import com.dorderio.core.base.formatString
import com.dorderio.core.base.stringOf
import com.dorderio.core.util.createAlert
import com.dorderio.core.util.showDialog
import com.solrelix.dorderio.R

/**
 * Where an app that doesn't edit PDFs sends the user who wants to edit one (Home's
 * "cmdShowPdfImportOptions"): it offers the PDF editor app and, when he proceeds, opens that app at
 * its PDFs or its store page when it isn't installed. Closing the offer closes this activity.
 */
class PdfRedirectActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val proceed = PdfRedirectProceedTask(this)
        showDialog(createAlert(this,
            formatString(R.string.pdfs_are_edited_in_s, App.PDF_EDITOR.displayName()),
            stringOf(R.string.edit_pdf)) {
            positiveButton(R.string.proceed) { proceed.invoke() }
            negativeButton(android.R.string.cancel) {}
        })?.setOnDismissListener(PdfRedirectDismissListener(this))
    }

    /** Opens the PDF editor app at its PDFs, or its store page when it isn't installed. */
    fun proceed() = redirectTo(this, App.PDF_EDITOR, RedirectTarget.PDF.lowerCaseName)
}
