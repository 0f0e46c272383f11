/*
 * Opens a PDF embedded in the current document: the action's path is looked up among the embedded
 * files, the found file is prepared through the sharing processor, which yields a URI, and the
 * fragment is switched to that URI at the action's page index.
 */
package com.pspdfkit.internal.annotations.actions.executors

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.IntRange
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.GoToEmbeddedAction
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.document.providers.ContentResolverDataProvider
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor
import com.pspdfkit.internal.PdfFeatureRegistry
import com.pspdfkit.ui.PdfFragment

class GoToEmbeddedActionExecutor(private val fragment: PdfFragment) : ActionExecutor<GoToEmbeddedAction> {
    override fun executeAction(action: GoToEmbeddedAction, actionSender: ActionSender?): Boolean {
        if (!TextUtils.isEmpty(action.pdfPath) && fragment.document != null) {
            fragment.document!!
                .embeddedFilesProvider
                .getEmbeddedFileWithFileNameAsync(action.pdfPath!!, true)
                .R1 { fileToOpen ->
                    openEmbeddedFile(fileToOpen, action.pageIndex)
                }
            // True is returned whenever a path and a document exist, whether or not the embedded
            // file is later found or opened.
            return true
        }
        return false
    }

    private fun openEmbeddedFile(
        fileToOpen: EmbeddedFile,
        @IntRange(from = 0) pageIndex: Int,
    ) {
        DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(fragment.requireContext(), fileToOpen)
            .O1(PdfFeatureRegistry.getSchedulers().getScheduler(10))
            .K1 { uri ->
                Handler(Looper.getMainLooper()).post {
                    fragment.setCustomPdfSource(DocumentSource(ContentResolverDataProvider(uri)))
                    fragment.pageIndex = pageIndex
                }
            }
    }
}
