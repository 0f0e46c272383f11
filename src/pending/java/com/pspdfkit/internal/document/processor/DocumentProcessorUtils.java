/*
 * Bridges native document processing to RxJava and builds native security options for saving. The
 * delegate turns native progress callbacks into ProcessorProgress items on a Flowable emitter and
 * completes the stream on completion. It turns native errors into PdfProcessorException unless the
 * subscriber has cancelled, and reports the emitter's cancellation back to native code. The
 * security helper returns null when the save options keep the document's password, version and
 * permissions.
 */
package com.pspdfkit.internal.document.processor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorException;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.internal.PdfFeatureRegistry;
import com.pspdfkit.internal.core.NativeAnnotationConverter;
import com.pspdfkit.internal.jni.NativeDocumentSecurityOptions;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.jni.NativePDFVersion;
import com.pspdfkit.internal.jni.NativeProcessorDelegate;
import com.pspdfkit.internal.jni.NativeProcessorErrorType;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.ObjectUtils;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.FlowableEmitter;

public class DocumentProcessorUtils {

    /**
     * Each native callback maps to exactly one call on the captured emitter.
     */
    @NonNull
    public static NativeProcessorDelegate createProcessorDelegate(@NonNull final FlowableEmitter<? super PdfProcessor.ProcessorProgress> emitter) {
        return new NativeProcessorDelegate() {
            @Override
            public void progress(int currentProgress, int totalProgress) {
                emitter.onNext(new PdfProcessor.ProcessorProgress(currentProgress, totalProgress));
            }

            @Override
            public void completion(boolean b, @Nullable String s) {
                // Neither the flag nor the message is inspected, so the stream completes in every
                // case.
                emitter.onComplete();
            }

            @Override
            public void error(@NonNull NativeProcessorErrorType nativeProcessorErrorType, @NonNull String s) {
                // Once cancelled, errors are neither logged nor emitted.
                if (!emitter.isCancelled()) {
                    PdfLog.w("PSPDFKit.Processor", "Error while processing document [" + nativeProcessorErrorType.toString() + "] " + s);
                    emitter.onError(new PdfProcessorException(s));
                }
            }

            @Override
            public boolean isCanceled() {
                // Lets the native processor see that the downstream subscription was cancelled.
                return emitter.isCancelled();
            }
        };
    }

    /**
     * Builds native options from the new password, which fills both password slots, the version's
     * maximum encryption key length, the converted permissions and the version narrowed to bytes.
     */
    @Nullable
    static public NativeDocumentSecurityOptions createSecurityOptions(@Nullable InternalPdfDocument internalPdfDocument, @NonNull DocumentSaveOptions saveOptions) {
        if (internalPdfDocument == null) {
            return null;
        }
        // Check if need to create security options.
        if (ObjectUtils.areEqual(internalPdfDocument.getCurrentPassword(), saveOptions.getPassword()) &&
                saveOptions.getPdfVersion().getMajorVersion() == internalPdfDocument.getPdfVersion().getMajorVersion() &&
                saveOptions.getPdfVersion().getMinorVersion() == internalPdfDocument.getPdfVersion().getMinorVersion() &&
                saveOptions.getPermissions().equals(internalPdfDocument.getPermissions())) {
            // Example: a 1.7 document saved as 1.7 with the same password and permissions returns
            // here. Saving it as 1.6 goes on to the license check.
            return null;
        }
        // Without DOCUMENT_EDITING, any of these changes throws instead of returning options.
        if (!PdfFeatureRegistry.getInstance().isFeatureEnabled(NativeLicenseFeatures.DOCUMENT_EDITING)) {
            throw new InvalidPSPDFKitLicenseException("Changing document password, permissions or PDF version requires document editor feature in your license!");
        }
        // Create native options.
        return new NativeDocumentSecurityOptions(
                saveOptions.getPassword(),
                saveOptions.getPassword(),
                saveOptions.getPdfVersion().getMaxEncryptionKeyLength(),
                NativeAnnotationConverter.convertPermissions(saveOptions.getPermissions()),
                new NativePDFVersion(
                        (byte) saveOptions.getPdfVersion().getMajorVersion(),
                        (byte) saveOptions.getPdfVersion().getMinorVersion()),
                null
        );
    }
}
