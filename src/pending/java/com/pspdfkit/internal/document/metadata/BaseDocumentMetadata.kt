/*
 * Shared base for the metadata accessors. It holds a native metadata handle built from the
 * document, the document's mutable string map of metadata, the edit flag, and a dirty flag that
 * subclasses set after each write.
 */
package com.pspdfkit.internal.document.metadata

import com.pspdfkit.internal.jni.NativeDocumentMetadata
import com.pspdfkit.internal.model.InternalPdfDocument

internal abstract class BaseDocumentMetadata constructor(document: InternalPdfDocument, val canEdit: Boolean) {
    private var dirty = false

    internal val nativeMetadata = NativeDocumentMetadata.create(document.nativeDocument)

    internal val metadata: MutableMap<String, String> = document.nativeDocument.metadata

    fun hasUnsavedChanges(): Boolean {
        synchronized(this) {
            return dirty
        }
    }

    fun setDirty(dirty: Boolean) {
        this.dirty = dirty
    }

    fun clearDirty() {
        synchronized(this) {
            dirty = false
        }
    }
}
