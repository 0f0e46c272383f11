package com.dorderio.dynamic

import android.content.Context
import com.dorderio.app.model.Project
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.Document
import com.dorderio.app.utilities.createConversionDir
import com.dorderio.app.utilities.openDocument
import com.dorderio.core.base.cacheDir
import com.dorderio.core.util.useSuspending
import java.io.File
import java.io.FileInputStream

object PspdfTools {

    private suspend fun save(
        context: Context,
        pdf: File,
        password: String?,
        project: Project?,
        forSharing: Boolean,
        forConversion: Boolean,
        newPassword: String?,
        setPassword: Boolean,
        secure: Boolean,
        flattenAnnotations: Boolean,
        flattenRedactions: Boolean,
        flattenForms: Boolean,
        pages: IntArray?,
        forImport: Boolean,
        unlock: Boolean
    ): File? {
        suspend fun Document.doSave(): File? {
            val format = Format.PDF
            val name = pdf.nameWithoutExtension
            val dir = when {
                forSharing -> {
                    val sharedFilesDir = File(cacheDir(), "shared_pdfs")
                    sharedFilesDir.mkdirs()
                    // Deleting and recreating the folder drops files left by earlier shares, so
                    // only this output stays in it.
                    sharedFilesDir.deleteRecursively()
                    sharedFilesDir.mkdir()
                    sharedFilesDir
                }
                forConversion -> createConversionDir(context)
                else -> null
            }
            val (file, uri) = format.prepareOutput(context, name, dir, forSharing)
            val result = saveTo(file, uri, newPassword, setPassword, secure, flattenAnnotations, flattenRedactions, flattenForms, pages, forConversion, forImport)

            // When saveTo hands back the source file itself and unlock is not set, the source
            // bytes are copied to the prepared output, so callers get the output location rather
            // than the input file.
            return if (result == pdf && !unlock) {
                if (uri == null) {
                    pdf.copyTo(file, overwrite = true)
                    file
                } else {
                    // If the resolver gives no stream for the uri, the whole save yields null.
                    context.contentResolver.openOutputStream(uri)?.let { out ->
                        out.useSuspending {
                            FileInputStream(pdf).useSuspending { fis -> fis.copyTo(out) }
                            file
                        }
                    }
                }
            } else {
                result
            }
        }

        val document = context.openDocument(pdf, password, project)

        return if (document != null) {
            // A document still held open by the project must stay open
            if (project?.pdfDocument?.isClosed == false) {
                document.doSave()
            } else {
                // Otherwise the document opened here is closed once saving ends.
                document.useSuspending { it.doSave() }
            }
        } else {
            // A document that cannot be opened gives no file.
            null
        }
    }

}
