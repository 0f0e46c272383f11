/*
 * Produces a saved copy of a PDF with the requested flattening, password, page, conversion and
 * import options, reusing an earlier copy when possible. The copy goes into a temp folder whose
 * name is built from the source path and the options, so each combination of options gets its own
 * file. A modification stamp is kept in SharedPreferences under a key for each path. It is read
 * before exporting and again afterwards, and if it changed in between, the source is saved again
 * through PspdfTools. Without the PDF creation license feature, the source file is returned
 * unchanged.
 */
package com.dorderio.dynamic

import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.fragments.PrefsWriter
import com.dorderio.app.model.Project
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.DocumentSource2
import com.dorderio.app.utilities.createPdf
import com.dorderio.core.base.Prefs
import com.dorderio.core.base.tempDir
import com.dorderio.core.util.useSuspending
import com.pspdfkit.LicenseFeature
import com.pspdfkit.PSPDFKit
import java.io.File

/**
 * Exports [pdf] into a temporary file named after the requested options and returns it, or returns [pdf] itself
 * when PDF creation isn't licensed.
 */
internal suspend fun savePdfWork(
    context: Context,
    pdf: File,
    flattenAnnotations: Boolean,
    flattenRedactions: Boolean,
    flattenForms: Boolean,
    newPassword: String?,
    setPassword: Boolean,
    forConversion: Boolean,
    pages: IntArray?,
    forImport: Boolean,
    prefs: SharedPreferences,
    password: String?,
    project: Project?
): File? {
    val toUri = Format.PDF
    // The folder name joins the hash of the source path with option tags. For example, if only
    // flattenAnnotations is set, newPassword is "x" and setPassword is true, with no pages,
    // conversion or import, the name is "<hash>-fA-pP". With forConversion set and not every
    // flatten flag on, "-pP" is dropped and "--conversion" is added.
    val tempPdfUriFolder = File(tempDir(), "temp_content_uri_folder${File.separator}${pdf.path.hashCode()}${if (flattenAnnotations && flattenRedactions && flattenForms) "-flattened" else "${if (flattenAnnotations) "-fA" else ""}${if (flattenRedactions) "-fR" else ""}${if (flattenForms) "-fF" else ""}"}${if (newPassword == null && setPassword || forConversion) "" else "-pP"}${if (pages != null) "-p${pages.hashCode()}" else ""}${if (forConversion && (!flattenAnnotations || !flattenRedactions || !flattenForms)) "--conversion" else ""}${if (forImport) "--import" else ""}")
    val (modifiedPdf, externalUri) = toUri.toTempUri(context, pdf.nameWithoutExtension, tempPdfUriFolder, contentUrl = true)
    val prefsKeyPdfModified = "prefsKeyPdfModified_${pdf.path}"
    // This is read before exporting so that save can tell whether the stamp moved while the export
    // ran.
    val modified = Prefs.getLong(prefs, prefsKeyPdfModified)

    suspend fun save(document: DocumentSource2): File {
        val exported = document.exportTo(
            modifiedPdf,
            externalUri,
            newPassword,
            setPassword,
            false,
            flattenAnnotations,
            flattenRedactions,
            flattenForms,
            pages,
            forConversion,
            forImport
        )
        // The stamp is read again after the export, to compare with the value taken before it.
        val lastModifiedAfter = Prefs.getLong(prefs, prefsKeyPdfModified)

        if (lastModifiedAfter > 0) {
            // An unchanged stamp means the export already reflects the current source.
            if (modified == lastModifiedAfter) {
                PrefsWriter.putString("prefsKeyPdfModified_", pdf.path, prefs)
            } else {
                // The source changed while exporting, so save it again
                with(PspdfTools) {
                    context.saveIfModified(
                        pdf,
                        password.orEmpty(),
                        project,
                        newPassword,
                        setPassword,
                        flattenAnnotations,
                        flattenRedactions,
                        flattenForms,
                        pages,
                        forConversion,
                        forImport,
                        prefs
                    )
                }
            }
        }

        return exported
    }

    // The cached copy is returned only when it exists and the stored stamp reads zero. If
    // createPdf returns null, the whole result is null.
    return if (modifiedPdf.exists() && modified == 0L) modifiedPdf
    else if (!PSPDFKit.getLicenseFeatures().contains(LicenseFeature.PDF_CREATION)) pdf
    else context.createPdf(pdf, password, project)?.let { document: DocumentSource2 ->
        val projectDocument = project?.pdfDocument

        // An open project document stays open, otherwise the new document is closed once saved
        if (projectDocument != null && !projectDocument.isClosed) {
            save(document)
        } else {
            document.useSuspending { save(it) }
        }
    }
}
