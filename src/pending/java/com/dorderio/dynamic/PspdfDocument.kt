package com.dorderio.dynamic

import android.content.Context
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.dorderio.core.util.logException
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.ui.PdfFragment
import id.g
import java.io.File
import java.util.EnumSet
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

class PspdfDocument {
    companion object {
        object ErrorLogger : g<Throwable> {
            override fun accept(t: Throwable) = logError(t)

            private fun logError(t: Throwable) {
                logException(t)
            }
        }

        private suspend fun observeRendering(fragment: PdfFragment, callback: (PspdfCoordinator, Boolean) -> Unit, coordinator: PspdfCoordinator, callbackJob: Ref.ObjectRef<Job?>) {
            // The block reruns on every resume, so the callback fires each time, and suspension
            // lasts until the lifecycle is destroyed.
            fragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                callback(coordinator, true)
                callbackJob.element?.cancel()
            }
        }

        private suspend fun securePdf(
            context: Context,
            sourceFile: File,
            password: String,
            outputFile: File,
            externalUri: Uri
        ) {
            t7.a.b(context)

            val doc = g8.e.j1(sourceFile, password)

            // Only when this check holds is the write serialized through the shared mutex;
            // otherwise it runs unlocked.
            if (doc.a.r2()) {
                mutex.withLock {
                    writeSecured(doc, context, outputFile, externalUri, password)
                }
            } else {
                writeSecured(doc, context, outputFile, externalUri, password)
            }
        }
    }

    /**
     * Every annotation type except nonFlattenableTypes is fetched; an empty exclusion set yields
     * all types.
     */
    private fun getFlattenableAnnotations(document: PdfDocument): List<Annotation> =
        document.annotationProvider.getAllAnnotationsOfType(EnumSet.complementOf(nonFlattenableTypes))
}
