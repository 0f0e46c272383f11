/*
 * Carries a file to embed in a file annotation until attach writes it into the document, and
 * afterwards keeps a handle to the stored file. attach takes the pending source's data, name, size
 * and description and creates a native file resource through the document's annotation provider.
 * On success it replaces the source with a FileResource for the returned id. The resource-id
 * constructor skips this step and wraps an already stored file directly.
 */
package com.pspdfkit.internal.annotations.resources

import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.document.files.EmbeddedFileSource
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.document.files.FileResource
import com.pspdfkit.internal.jni.NativeFileResourceInformation
import com.pspdfkit.utils.PdfLog
import java.util.Date

/**
 * A class that saves files related to file annotations.
 */
class AnnotationFileResource : AnnotationResource {

    private val annotation: FileAnnotation

    private var fileSource: EmbeddedFileSource? = null

    private var fileResource: FileResource? = null

    internal constructor(annotation: FileAnnotation) {
        this.annotation = annotation
    }

    internal constructor(annotation: FileAnnotation, fileSource: EmbeddedFileSource) : this(annotation) {
        this.fileSource = fileSource
        this.dirty = true
        this.suppressUpdates = true
    }

    internal constructor(annotation: FileAnnotation, resourceId: String) : this(annotation) {
        this.fileResource = FileResource(annotation, resourceId)
    }

    override fun attach(): Boolean {
        // Returns false with no effect when the annotation is detached or hasChanges is false.
        if (!annotation.isAttached() || !hasChanges()) return false

        // A resource built from an id has no source, so this returns false and nothing is written.
        val fileSource = fileSource ?: return false

        val nativeAnnotation = annotation.internal.nativeAnnotation
        if (nativeAnnotation == null) return false

        val nativeDocument = annotation.internal.internalDocument
        if (nativeDocument == null) return false

        val pspdfDataProvider = DataProviderShim(fileSource.dataProvider)

        // A size of -1 is passed to the native layer as null.
        val fileSize: Long? = if (fileSource.fileSize != -1L) fileSource.fileSize else null
        // The current time at attach is recorded in the resource information.
        val resourceInfo = NativeFileResourceInformation(
            fileSource.fileName,
            fileSize,
            null,
            fileSource.fileDescription,
            Date(),
            null,
        )

        val id = nativeDocument.annotationProvider.nativeResourceManager
            .createFileResource(nativeAnnotation, pspdfDataProvider, resourceInfo)
        // A null or empty id means creation failed. The source and the dirty flag are left as they
        // were.
        if (id.isNullOrEmpty()) {
            PdfLog.e(TAG, "Couldn't attach file to annotation.")
            return false
        }

        // The source is cleared afterwards, so a second attach returns false at the source check.
        fileResource = FileResource(this.annotation, id)
        this.fileSource = null
        dirty = false

        return true
    }

    /**
     * retain() is called on every request before the FileResource is handed out.
     */
    fun getFileResource(): FileResource? = fileResource?.apply { retain() }

    companion object {
        private const val TAG = "PSPDF.AnnotationFileRes"
    }
}
