/*
 * Describes each kind of export: the server endpoint it uses, whether it covers all pages, whether
 * its result is pushed, and how its file name and action label are built.
 */
package com.dorderio.app.utilities

import androidx.annotation.StringRes
import com.solrelix.dorderio.R
import com.dorderio.core.base.formattedString
import com.dorderio.core.util.lowerCaseName
import com.dorderio.core.util.upperCase

enum class ExportFormat(
    val endpoint: String,
    val isExportedWithAllPages: Boolean = false,
    val pushResult: Boolean = true,
    private val namePrefix: String = "",
    @StringRes private val operationTextId: Int = R.string.export_as_s
) {
    PDF("splitpdfs", operationTextId = R.string.split_pdf),
    JPG("pdftoimage"),
    PNG("pdftoimage"),
    DOC("pdftoword", isExportedWithAllPages = true),
    SMALL_PDF("makepdfsmaller", isExportedWithAllPages = true, pushResult = false, namePrefix = "mini-", operationTextId = R.string.compress_pdf);

    /**
     * JPG and PNG share the endpoint pdftoimage but export through separate endpoints; every other
     * entry exports through endpoint itself.
     */
    val exportEndpoint: String get() {
        return when (this) {
            JPG -> "pdftojpg"
            PNG -> "pdftopng"
            else -> endpoint
        }
    }

    /**
     * The text after the last underscore of lowerCaseName, or all of it when there is none.
     */
    val extension: String = lowerCaseName.substringAfterLast('_')

    /** Whether the export makes a single file of all the pages, so that no pages are picked for it. */
    val isSingleFile: Boolean get() = isExportedWithAllPages

    /**
     * The label text is filled in with the extension in upper case.
     */
    val operationText: String get() = formattedString(operationTextId, extension.upperCase)

    fun urlWithEndpoint(url: String) = url + exportEndpoint

    fun getUrlWithEndpoint(url: String) = urlWithEndpoint(url)

    fun exportFileName(name: String, zipped: Boolean): String {
        // The extension is matched ignoring case and is not doubled; with prefix mini- and
        // extension pdf, report.PDF gives mini-report.PDF and report gives mini-report.pdf, each
        // followed by .zip when zipped.
        val fileName = if (name.endsWith(".$extension", true))
            "$namePrefix$name"
        else
            "$namePrefix$name.$extension"

        val nameWithExtension = "$fileName${if (zipped) ".zip" else ""}"

        return nameWithExtension
    }
}
