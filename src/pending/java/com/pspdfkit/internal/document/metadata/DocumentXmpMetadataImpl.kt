/*
 * Reads and writes XMP metadata entries through the native metadata handle, addressing each one by
 * key and XML namespace. Writes are refused on read-only documents. They wrap the string in a
 * native record, pass it with the namespace and its prefix, and mark the object dirty under its
 * lock.
 */
package com.pspdfkit.internal.document.metadata

import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentXmpMetadata
import com.pspdfkit.internal.document.DocumentValueConverter
import com.pspdfkit.internal.jni.NativeXMPMetadataRecord
import com.pspdfkit.internal.model.InternalPdfDocument

internal class DocumentXmpMetadataImpl constructor(document: InternalPdfDocument, canEdit: Boolean) :
    BaseDocumentMetadata(document, canEdit), DocumentXmpMetadata {

    /**
     * There is no cached map here; every read goes to the native XMP data.
     */
    override fun get(key: String, xmlNamespace: String): PdfValue? =
        DocumentValueConverter.toPdfValue(nativeMetadata.getFromXMP(key, xmlNamespace, /*flags*/ 0))

    override fun set(key: String, value: String?, namespace: String, namespacePrefix: String) {
        if (!canEdit) throw UnsupportedOperationException("Document metadata are read-only!")
        synchronized(this) {
            nativeMetadata.setInXMP(
                key,
                NativeXMPMetadataRecord(value, null, false),
                namespace,
                namespacePrefix,
                /*flags*/ 0
            )
            // Mark that there are potentially unsaved changes.
            setDirty(true)
        }
    }
}
